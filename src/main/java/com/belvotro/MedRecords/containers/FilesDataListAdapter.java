package com.belvotro.MedRecords.containers;

/**
 * Declared by the patient editors and never used; it has no members.
 */
public class FilesDataListAdapter {
}
