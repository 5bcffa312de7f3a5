/*
 * Shows every obtainable racket in a three-column grid and marks which ones the player owns.
 * onCreateView takes the PropertyManager from the hosting MainActivity before it builds the
 * adapter, because the inner adapter reads that manager while it is constructed. The adapter
 * listens for changes to items, reloads the inventory and redraws the whole grid on the UI thread.
 * The rows come from the full sorted catalog and not from the inventory, so the row count stays
 * fixed while the ownership flags change.
 */
package me.lkl.royalrackets.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.properties.PropertyManager

class CollectionFragment : Fragment() {
    private lateinit var recycler: RecyclerView
    private var manager: GridLayoutManager? = null
    lateinit var propertyManager: PropertyManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_collection, container, false)
        // This must run before the adapter is created, because reading the lateinit property
        // before it is set would throw.
        propertyManager = (activity as MainActivity).propertyManager

        recycler = view.findViewById(R.id.item_recycler)

        recycler.setHasFixedSize(false)
        recycler.adapter = CollectionAdapter()

        // Three columns per row.
        manager = GridLayoutManager(view.context, 3)
        recycler.layoutManager = manager
        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class CollectionAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        /**
         * This list is used only for ownership checks; it does not decide which rows appear.
         */
        var items: List<Racket> = propertyManager.getInventory()
        /**
         * The catalog order sets the positions, for example position 0 is the first racket in
         * rarity order.
         */
        private var knownItems: List<Racket> = Racket.obtainableRacketsSortedByRarity()

        init {
            propertyManager.addValueChangeListener(PropertyManager.P_ITEMS) {
                items = propertyManager.getInventory()
                // The redraw is posted to the UI thread, and it is skipped once the fragment no
                // longer has an activity.
                activity?.runOnUiThread { notifyDataSetChanged() }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view, parent, false)
            return ItemViewHolder(view, activity as MainActivity)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = knownItems[position]
            // A racket is shown as owned when the inventory contains an equal item.
            holder.initializeView(item, items.contains(item))
        }

        override fun getItemCount(): Int {
            return knownItems.size
        }
    }
}
