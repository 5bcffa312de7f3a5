package me.lkl.royalrackets.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import me.lkl.royalrackets.fragment.CollectionFragment
import me.lkl.royalrackets.fragment.ProfileFragment

/**
 * Adapter for managing the display of fragments in a ViewPager for bottom navigation.
 *
 * This adapter extends `FragmentStateAdapter` and is used to manage two fragments:
 * the `CollectionFragment` and the `ProfileFragment`. The fragments are `swipeable` and used
 * for navigation within the bottom navigation view
 *
 * @param fragmentManager The manager for managing fragments.
 * @param lifecycle The lifecycle of the containing activity/fragment to handle lifecycle events.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Must match the positions createFragment handles: position 0 is the collection and any other
     * position gives the profile.
     */
    override fun getItemCount() : Int {
        return 2
    }
    /**
     * Builds a new fragment on each call. The adapter restores saved state for pages recreated by
     * the pager.
     */
    override fun createFragment(position: Int) : Fragment {
        return if (position == 0) CollectionFragment() else ProfileFragment()
    }
}
