/*
 * Supplies the nine fragments of a visit's tabbed clinical sheet to a ViewPager. The four-argument
 * constructor builds them once, position i getting the column tabColumns[i], with the local exam
 * at 3 and the image viewer for the given patient and visit at 4. getItem hands back those same
 * instances, and setThisVisitImages reaches the image viewer through a static ImagesViewerFragment
 * method.
 */
package com.belvotro.MedRecords.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvotro.MedRecords.containers.VisitImage;

import java.util.ArrayList;

public class PageAdapter extends FragmentPagerAdapter {

    private int numOfTabs = 9;
    /**
     * These match the positions where the constructor adds the local exam and image fragments.
     */
    public static final int LOCAL_FRAGMENT_INDEX =3;
    public static final int GALLERY_FRAGMENT_INDEX =4;
    Context context;
    private ArrayList<Fragment> fragments=null;
    ArrayList<String> lastVisitData;
    ArrayList<String> thisVisitData;

    public PageAdapter(FragmentManager fm, int NumOfTabs ) {
        super(fm);
        this.numOfTabs = NumOfTabs;
    }

   // extra constructor to create fragment
    public PageAdapter(Context context , FragmentManager fm, long patientID, long visitID) {
        super(fm);
        this.context=context;
        String [] tabColumns={"diagnosis","clcomplaint","clgeneral","cllocal","images","clrequests","cltreat","clnotes","notesfornext"};
        // create fragments
        fragments = new ArrayList<>();
        fragments.add(FragmentOne.newInstance(0,tabColumns[0]));
        fragments.add(FragmentOne.newInstance(1,tabColumns[1]));
        fragments.add(FragmentOne.newInstance(2,tabColumns[2]));
        fragments.add(LocalExFragment.newInstance(3,tabColumns[3]));
        fragments.add(ImagesViewerFragment.newInstance(patientID,visitID,0,null));
        fragments.add(FragmentOne.newInstance(5,tabColumns[5]));
        fragments.add(FragmentOne.newInstance(6,tabColumns[6]));
        fragments.add(FragmentOne.newInstance(7,tabColumns[7]));
        fragments.add(FragmentOne.newInstance(8,tabColumns[8]));
    }
    // get pageAdapter items
    @Override
    public Fragment getItem(int position) {
        // Needs the list from the four-argument constructor and a position from 0 to 8.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // getItem indexes the nine-item list, so this count must not be above nine.
        return numOfTabs;
    }

    // pass thisVisitImages to viewer fragment
    public void setThisVisitImages(ArrayList<VisitImage> thisVisitImages) {
        // change data in images fragment
        ImagesViewerFragment.setVisitImages(thisVisitImages);
    }

    public ArrayList<String> getLastVisitData() {
        return lastVisitData;
    }

    public ArrayList<String> getThisVisitData() {
        return thisVisitData;
    }
}
