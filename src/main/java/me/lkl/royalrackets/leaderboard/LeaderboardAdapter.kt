package me.lkl.royalrackets.leaderboard

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.properties.PropertyManager

/**
 * An [BaseAdapter] for the leaderboard list.
 *
 * @property activity the activity
 */
class LeaderboardAdapter(
    private val activity: MainActivity
) : BaseAdapter() {

    // Layout inflater
    private val inflater = LayoutInflater.from(activity)

    // The username
    private val myUsername = activity.propertyManager.get(PropertyManager.P_USERNAME)

    override fun getCount(): Int {
        return activity.leaderboard.rankings.size
    }

    override fun getItem(position: Int): Any {
        // We need to sort them again to cope with them being "unsorted" when compaired to smaller sets.
        return activity.leaderboard.rankings.values.sortedByDescending { it.score }[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh view on every call means bold typefaces set for one row never carry over to
        // another.
        val view = inflater.inflate(R.layout.leaderboard_item, parent, false)
        val ranking = getItem(position) as Ranking

        // Get components
        val tvRank = view.findViewById<TextView>(R.id.leaderboard_item_rank)
        val tvUsername = view.findViewById<TextView>(R.id.leaderboard_item_username)
        val tvScore = view.findViewById<TextView>(R.id.leaderboard_item_score)
        val tvDate = view.findViewById<TextView>(R.id.leaderboard_item_date)

        // Set rank, bold for podium
        tvRank.text = "%s.".format(position + 1)
        // Positions 0 to 2 are the podium, matching the colors below.
        if (position <= 2) tvRank.setTypeface(tvRank.typeface, Typeface.BOLD)

        // Set rank color
        tvRank.setTextColor(when (position) {
            0 -> activity.getColor(R.color.leaderboard_gold)
            1 -> activity.getColor(R.color.leaderboard_silver)
            2 -> activity.getColor(R.color.leaderboard_bronze)
            else -> activity.getColor(R.color.white)
        })

        // Set components
        tvUsername.text = ranking.username

        // Highlight username if mine
        if (ranking.username == myUsername)
            // Matched against the username read once when the adapter was built.
            tvUsername.setTypeface(tvUsername.typeface, Typeface.BOLD)

        tvScore.text = "%s ".format(ranking.score) // Additional space to get padding
        tvDate.text = DateUtils.getRelativeTimeSpanString(
            ranking.dateMeasured.time,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        )

        return view
    }

    /**
     * Calculates the height of an item before it is shown, assuming all items are the same height.
     *
     * @param list the leaderboard list (same as parent)
     * @return the height
     */
    fun calculateItemHeight(list: ListView): Int {
        // Without this, getView(0) would index into an empty sorted list and throw.
        if (count == 0) return 0
        val childView: View = getView(0, null, list)
        // Unspecified specs in both directions give the row's natural height.
        childView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        return childView.measuredHeight
    }
}
