/*
 * Pager adapter with two tabs that show saved statuses, one for WhatsApp and one for WhatsApp
 * Business. Both fragments are created once in the constructor, and getItem returns the same
 * objects each time. Titles come from a fixed two-entry array.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;

import app.saved.whatsapp.ui.SaveBusinessStatusFragment;
import app.saved.whatsapp.ui.SaveWhatsAppFragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

public class SaveStatusPagerAdapter extends FragmentStatePagerAdapter {
    private int tabsCount;
    private SaveWhatsAppFragment saveWhatsAppFragment;
    private SaveBusinessStatusFragment saveWhatsBusinessFragment;
    private String[] namesArray = {"WhatsApp", "Business WhatsApp"};


    public SaveStatusPagerAdapter(FragmentManager fm, int tabsCount) {
        super(fm);
        // tabsCount must be 1 or 2, because getPageTitle indexes namesArray, which has only two
        // entries.
        this.tabsCount = tabsCount;
        saveWhatsAppFragment = new SaveWhatsAppFragment();
        saveWhatsBusinessFragment = new SaveBusinessStatusFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return saveWhatsAppFragment;
            case 1:
                return saveWhatsBusinessFragment;
            // Any other position falls back to the WhatsApp fragment.
            default:
                return saveWhatsAppFragment;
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
