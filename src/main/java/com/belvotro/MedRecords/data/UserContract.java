/*
 * Holds fixed integer settings and the specialty codes, and turns a specialty code into its
 * display name through getSpecialities. Codes run from 0 to 21 with no gaps, and the array in
 * getSpecialities is ordered so that a code used as an index gives its own name.
 */
package com.belvotro.MedRecords.data;

public final class UserContract {
    // App versions
    public static final int DATABASE_VERSION = 1;
    public static final int APK_VERSION = 5;
    public static final int MESSENGER_VERSION = 1;
    // Default values
    public static final int DEFAULT_GROWRATE = 20;
    public static final int FREETRIAL_DAYS = 14;
    public static final int FREECALLERID_DAYS = 14;
    public static final int BLOCKER_SPLIT = 50;
    public static final int BLOCKER_TIME = 5;
    public static final int BLOCKER_TIME2 = 10;
    public static final int BLOCKER_WAIT = 5;

    // Specialities codes
    public static final int CARDIOLOGY = 1;
    public static final int DERMATOLOGY = 2;
    public static final int EMERGENCY_MEDICINE = 3;
    public static final int FAMILY_MEDICINE = 4;
    public static final int GASTROENTEROLOGY = 5;
    public static final int GENERAL_SURGERY = 6;
    public static final int GERIATRICS = 7;
    public static final int HEMATOLOGY = 8;
    public static final int INTERNAL_MEDICINE = 9;
    public static final int NEUROLOGY = 10;
    public static final int OBSTETRICS = 11;
    public static final int ORTHOPEDIC_SURGERY = 12;
    public static final int ONCOLOGY = 13;
    public static final int OTOLARYNGOLOGY = 14;
    public static final int OPHTHALMOLOGY = 15;
    public static final int PEDIATRICS = 16;
    public static final int PSYCHIATRY = 17;
    public static final int PULMONOLOGY = 18;
    public static final int UROLOGY = 19;
    /**
     * Code 0 is the first entry in getSpecialities, so it must stay 0 for index lookup to work.
     */
    public static final int OTHER_SPECIALTY = 0;
    /**
     * Codes 20 and 21 come after Urology's 19 and match the last two array entries; a new code
     * must take the next number and be added at that same position in the array.
     */
    public static final int PHYSICIAN_ASSISTANT = 20;
    public static final int NURSE_PRACTITIONER = 21;

    /**
     * Builds a new array literal on each call, so a caller that changes it does not affect others.
     * For example, getSpecialities()[NEUROLOGY] reads index 10 and returns "Neurology".
     */
    public static String[] getSpecialities() {
        String[] specialities = {
                "Other specialty",
                "Cardiology",
                "Dermatology",
                "Emergency medicine",
                "Family medicine",
                "Gastroenterology",
                "General surgery",
                "Geriatrics",
                "Hematology",
                "Internal medicine",
                "Neurology",
                "Obstetrics and gynecology",
                "Orthopedic surgery",
                "Oncology",
                "Otolaryngology",
                "Ophthalmology",
                "Pediatrics",
                "Psychiatry",
                "Pulmonolgy",
                "Urology",
                "Physician assistant",
                "Nurse practitioner"
        };
        return specialities;
    }
}
