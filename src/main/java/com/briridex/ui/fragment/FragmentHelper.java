/*
 * Shows one fragment in a container and leaves the back stack holding only that fragment's entry.
 */
package com.briridex.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {

    public static void beginTransactionToFragment(int container, String tag, FragmentManager fragmentManager, Fragment fragment){
        if(fragmentManager.getBackStackEntryCount() != 0){
            for(int i=0; i<fragmentManager.getBackStackEntryCount(); i++){
                // Each entry whose name differs from tag has the fragment registered under that
                // name removed, each in its own transaction.
                if(!fragmentManager.getBackStackEntryAt(i).getName().equals(tag)){
                    removeFragment(fragmentManager, fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i).getName()));
                }
            }
        }

        // The entry count is read once at the start and each pop finishes at once, so the stack is
        // empty before the new entry is added.
        for(int i=fragmentManager.getBackStackEntryCount(); i>0; i--)
            fragmentManager.popBackStackImmediate();

        // The tag is used as both the fragment tag and the back-stack name, which is what the
        // matching loop above compares against.
        fragmentManager
                .beginTransaction()
                .replace(container, fragment, tag)
                .addToBackStack(tag)
                .commit();
        System.gc();
    }

    private static void removeFragment(FragmentManager fragmentManager, Fragment fragment){
        if(fragment != null)
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
    }
}
