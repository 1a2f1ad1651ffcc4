/*
 * Pager adapter with two tabs that list saved statuses, one for WhatsApp and one for WhatsApp
 * Business. Each fragment is made once in the constructor and reused on every getItem call. Tab
 * titles come from a fixed two-entry array.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;

import app.saved.whatsapp.ui.SavedBusinessStatusFragment;
import app.saved.whatsapp.ui.SavedWhatsappFragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

public class SavedStatusPagerAdapter extends FragmentStatePagerAdapter {
    private int tabsCount;
     private SavedWhatsappFragment savedWhatsAppFragment;
     private SavedBusinessStatusFragment savedWhatsBusinessFragment;
    private String[] namesArray = {"WhatsApp", "Business WhatsApp"};


    public SavedStatusPagerAdapter(FragmentManager fm, int tabsCount) {
        super(fm);
        // tabsCount must not exceed 2, because getPageTitle indexes the two-entry namesArray
        // directly.
        this.tabsCount = tabsCount;
        savedWhatsAppFragment = new SavedWhatsappFragment();
        savedWhatsBusinessFragment = new SavedBusinessStatusFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return savedWhatsAppFragment;
            case 1:
                return savedWhatsBusinessFragment;
            // Any position other than 0 or 1 returns the WhatsApp fragment.
            default:
                return savedWhatsAppFragment;
        }
    }

    @Override
    public int getCount() {
        return tabsCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return namesArray[position];
    }
}
