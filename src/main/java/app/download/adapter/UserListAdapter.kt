/*
 * Lists reel entries as user rows showing the full name, username and profile picture, and reports
 * a tapped row with its position and entry. Entries with no user stay in the list but collapse to
 * a hidden inner layout, so positions still match the backing list. The list is a public var;
 * after it is replaced or changed, a notify call is needed before the rows refresh.
 */
package app.download.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.teldevo.hd.free.all.videodownloader.R

import com.bumptech.glide.Glide

import app.listeners.UserListClickListener
import app.model.reels.ReelMedia

class UserListAdapter constructor(
    private val context: Context,
    var trayModelArrayList: ArrayList<ReelMedia>,
    var appUserDefinedListInterface: UserListClickListener
) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {


    override fun getItemCount(): Int {
        return trayModelArrayList.size
    }

    override fun onBindViewHolder(viewHolder: UserViewHolder, position: Int) {
        val model = trayModelArrayList[position]
        // The inner layout is made visible again here because a holder recycled from an entry with
        // no user would still be hidden.
        if (model.user != null) {
            viewHolder.innerLayout.visibility = View.VISIBLE
            viewHolder.tvFullName.text = model.user.full_name
            viewHolder.tvUserName.text = model.user.username
            // profile picture into the item icon
            Glide.with(context)
                .load(model.user.profile_pic_url)
                .thumbnail(0.2f)
                .into(viewHolder.ivItem)

            // The callback gets both the bind-time position and the entry, so the listener does
            // not need to look the entry up itself.
            viewHolder.itemView.setOnClickListener {
                appUserDefinedListInterface.userListClick(position, model)
            }
        } else {
            Log.d("Checkdc:", "Pos: $position")
            // This clears the full name left over from whatever entry the recycled holder showed
            // before.
            viewHolder.innerLayout.visibility = View.GONE
            viewHolder.tvFullName.text = ""
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_item_user_insta, viewGroup, false)

        )
    }

    inner class UserViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivItem: ImageView
        var tvFullName: TextView
        var tvUserName: TextView
        var innerLayout:ConstraintLayout

        init {
            ivItem = itemView.findViewById(R.id.story_icon)
            tvFullName = itemView.findViewById(R.id.real_name)
            tvUserName = itemView.findViewById(R.id.tvUserName)
            innerLayout = itemView.findViewById(R.id.innerLayout)

        }
    }


}
