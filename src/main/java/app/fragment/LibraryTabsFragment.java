/*
 * Hosts the library's tabbed pager by pairing a ViewPager2 with a TabLayout, so that each page has
 * a titled tab. onViewCreated finds both views and builds the pages. It then reads a tab index
 * kept on the application object to reopen the last page. onPause writes the current page back to
 * that same field, so the choice carries over for as long as the application object lives.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import kx.music.equalizer.player.MyApplication;
import com.fenvaro.musicplayer8.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Four-page pager. The page order in createFragment, the tab titles and the index clamp below all assume
 * exactly four pages.
 */
public class LibraryTabsFragment extends Fragment {
    /**
     * setupPager assigns these once, and createFragment hands back these same instances rather
     * than building new ones per position.
     */
    private PlaylistFragment tabOne;
    private ArtistFragment tabTwo;
    private AlbumFragment tabThree;
    private SongListFragment songListFragment;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private void setupPager() {
        // Returns quietly if either view is missing from the inflated layout, leaving the pager
        // without an adapter.
        if (tabLayout == null || viewPager == null) {
            return;
        }

        // The first page's title argument is the same string resource as the first tab's label.
        tabOne = PlaylistFragment.newInstance(getResources().getString(R.string.string080618__82));
        tabTwo = ArtistFragment.newInstance();
        tabThree = AlbumFragment.newInstance();
        songListFragment = SongListFragment.newInstance();

        String[] tabNames = new String[]{
                getResources().getString(R.string.string080618__82),
                getResources().getString(R.string.string080618__142),
                getResources().getString(R.string.string080618__163),
                getResources().getString(R.string.string080618__9)
        };

        // createFragment must cover every position below getItemCount(). Any other position gets a blank Fragment.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return tabOne;
                } else if (position == 1) {
                    return tabTwo;
                } else if (position == 2) {
                    return tabThree;
                } else if (position == 3) {
                    return songListFragment;
                }
                return new Fragment();
            }

            @Override
            public int getItemCount() {
                // The item count follows tabNames, so adding a page needs a new title, a
                // createFragment branch and a wider index clamp below.
                return tabNames.length;
            }
        });

        // With four pages, a limit of 4 keeps every other page attached on either side of the
        // current one, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        // Restore the last selected tab, falling back to the first one
        int tabIndex = MyApplication.getInstance().libraryTabIndex;
        // Stored values outside 0..3, such as -1 or 4, fall back to page 0.
        if (tabIndex < 0 || tabIndex >= 4) {
            tabIndex = 0;
        }
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(tabIndex, false);

        // attach requires the pager to already have an adapter, which is why the mediator is built
        // only after setAdapter. Tab titles come from the same tabNames array that sizes the
        // pager.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabNames[position]);
            }
        }).attach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // viewPager is null if the view was never created. In that case the stored index keeps its
        // previous value.
        if (viewPager != null) {
            MyApplication.getInstance().setLibraryTabIndex(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        tabLayout = view.findViewById(R.id.app_tab_layout);
        viewPager = view.findViewById(R.id.app_view_pager);
        setupPager();
    }
}
