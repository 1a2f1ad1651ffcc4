/*
 * Pager adapter whose pages and tab titles are supplied at run time through addFragment and kept
 * in two parallel lists indexed by position.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> listOfFragments = new ArrayList<>();
    private final List<String> listOfFragmentstitle = new ArrayList<>();

    public TitledFragmentAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Adds to both lists together so a page and its title keep the same index. Pages appear in the
     * order they are added.
     */
    public void addFragment(Fragment fragment, String title) {
        listOfFragments.add(fragment);
        listOfFragmentstitle.add(title);

    }

    @Override
    public Fragment getItem(int position) {
        return listOfFragments.get(position);
    }

    @Override
    public int getCount() {
        return listOfFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listOfFragmentstitle.get(position);
    }
}
