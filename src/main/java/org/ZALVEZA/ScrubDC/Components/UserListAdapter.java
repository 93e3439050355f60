/*
 * Keeps its own list of hub users, sorted in one of four modes, and turns each user into a row
 * view for a ListView. The constructor wires the username and share size headers of the given chat
 * view as sort toggles. Each tap changes sortType, redraws the header arrows, re-sorts and
 * notifies the list. The add, update, ignore and remove methods find users by exact username,
 * change the list or a user in place, and mostly call notifyDataSetChanged so getView redraws with
 * the new state. Re-sorting happens only on addUser and on sort taps.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.ZALVEZA.ScrubDC.Models.User;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.NaturalOrderComparator;

/**
 * Adapter which transforms a list of users into views to be used by the userlist ListView
 */
public class UserListAdapter extends ArrayAdapter<User>
{
    private final Context context;
    /**
     * getCount and getView read only this list, so items added through ArrayAdapter's own add
     * methods would not be shown.
     */
    private ArrayList<User> users;
    /**
     * Sort mode, one of the Constants.SORT_TYPE_ values. Any other value sorts and draws as share
     * size or username descending.
     */
    private int sortType;
    /**
     * Header arrow images looked up in the constructor; redrawSortArrows shows one and hides the
     * other.
     */
    private ImageView usernameLayoutArrow;
    private ImageView sharesizeLayoutArrow;
    private LayoutInflater inflater;
    private int opsTextColor;
    private int ignoredTextColor;
    /**
     * Stays zero until the first getView reads the row layout's default username color, so zero
     * doubles as "not yet read".
     */
    private int defaultTextColor;

    /**
     * chatView must contain the username_sort_layout and sharesize_sort_layout headers with their
     * arrow views, because they are looked up and used here directly.
     */
    public UserListAdapter(Context context, int resource, View chatView)
    {
        super(context, resource);
        this.context = context;
        this.users = new ArrayList<>();
        this.sortType = Constants.SORT_TYPE_USER_ASC;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View chatViewUsernameLayout = chatView.findViewById(R.id.username_sort_layout);
        View chatViewSharesizeLayout = chatView.findViewById(R.id.sharesize_sort_layout);
        this.usernameLayoutArrow = chatViewUsernameLayout.findViewById(R.id.username_arrow);
        this.sharesizeLayoutArrow = chatViewSharesizeLayout.findViewById(R.id.sharesize_arrow);
        chatViewUsernameLayout.setOnClickListener(v -> UserListAdapter.this.onUsernameSortTapped());
        chatViewSharesizeLayout.setOnClickListener(v -> UserListAdapter.this.onSharesizeSortTapped());

        // Shows the username down arrow for the starting USER_ASC mode; the list is still empty,
        // so no sort is needed yet.
        this.redrawSortArrows();
        // The op and ignored text colors are fixed here, while the default color is read later
        // from the inflated layout.
        this.opsTextColor = Color.parseColor("#5ba617");
        this.ignoredTextColor = Color.parseColor("#E0E0E0");
    }

    /**
     * Username ascending flips to descending, and any other mode, including either share size
     * mode, goes to username ascending. Arrows are redrawn first, then the list is re-sorted and
     * notified.
     */
    public void onUsernameSortTapped()
    {
        if(this.sortType == Constants.SORT_TYPE_USER_ASC)
        {
            this.sortType = Constants.SORT_TYPE_USER_DESC;
        }
        else
        {
            this.sortType = Constants.SORT_TYPE_USER_ASC;
        }
        this.redrawSortArrows();
        this.sortUsers();
        this.notifyDataSetChanged();
    }

    /**
     * Tapping the share size header flips between ascending and descending, and switches to
     * ascending from either username mode.
     */
    public void onSharesizeSortTapped()
    {
        if(this.sortType == Constants.SORT_TYPE_SHARE_ASC)
        {
            this.sortType = Constants.SORT_TYPE_SHARE_DESC;
        }
        else
        {
            this.sortType = Constants.SORT_TYPE_SHARE_ASC;
        }
        this.redrawSortArrows();
        this.sortUsers();
        this.notifyDataSetChanged();
    }

    /**
     * Only the arrow of the active column is shown. Every value besides username ascending and
     * the two share size modes draws the username "up" arrow.
     */
    public void redrawSortArrows()
    {
        if(this.sortType == Constants.SORT_TYPE_SHARE_ASC)
        {
            this.sharesizeLayoutArrow.setVisibility(View.VISIBLE);
            this.sharesizeLayoutArrow.setImageResource(R.drawable.arrow_down);
            this.usernameLayoutArrow.setVisibility(View.GONE);
        }
        else if(this.sortType == Constants.SORT_TYPE_SHARE_DESC)
        {
            this.sharesizeLayoutArrow.setVisibility(View.VISIBLE);
            this.sharesizeLayoutArrow.setImageResource(R.drawable.arrow_up);
            this.usernameLayoutArrow.setVisibility(View.GONE);
        }
        else if(this.sortType == Constants.SORT_TYPE_USER_ASC)
        {
            this.usernameLayoutArrow.setVisibility(View.VISIBLE);
            this.usernameLayoutArrow.setImageResource(R.drawable.arrow_down);
            this.sharesizeLayoutArrow.setVisibility(View.GONE);
        }
        else
        {
            this.usernameLayoutArrow.setVisibility(View.VISIBLE);
            this.usernameLayoutArrow.setImageResource(R.drawable.arrow_up);
            this.sharesizeLayoutArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan using exact, case-sensitive equals; returns the first match, or null when no
     * user has that name.
     */
    public User getUserByUsername(String username)
    {
        for(User u : this.users)
        {
            if(u.getUsername().equals(username))
            {
                return u;
            }
        }
        return null;
    }

    /**
     * ipList holds entries separated by "$$", each a username, a space and an IP, and parts[1] is
     * the text up to the next space. Unknown usernames are skipped. No notify follows, since
     * getView does not draw the IP.
     */
    public void updateIps(String ipList)
    {
        String[] usersWithIps = ipList.split("\\$\\$");
        for(String s : usersWithIps)
        {
            String[] parts = s.split(" ");
            User u = this.getUserByUsername(parts[0]);
            if(u != null)
            {
                u.updateIp(parts[1]);
            }
        }
    }

    /**
     * Names are split on "$$" and each known user is marked op; unknown names are ignored, and no
     * user loses op status here. The notify redraws op icons and colors.
     */
    public void updateOpList(String opList)
    {
        String[] ops = opList.split("\\$\\$");
        for(String s : ops)
        {
            User u = this.getUserByUsername(s);
            if(u != null)
            {
                u.makeOP();
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matching is by exact username. An existing user keeps its op, IP and ignore state and only
     * takes the new share size, description, tag and email; otherwise newUser itself is appended.
     * Either way the list is re-sorted, because a new user or a changed share size can move rows.
     * Returns true only when a user was added.
     */
    public boolean addUser(User newUser)
    {
        User targetUser = null;
        for(User user : this.users)
        {
            if(user.getUsername().equals(newUser.getUsername()))
            {
                targetUser = user;
                break;
            }
        }
        if(targetUser != null)
        {
            targetUser.updateDetails(newUser.getRawShareSize(), newUser.getDescription(), newUser.getTag(), newUser.getEmail());
        }
        else
        {
            this.users.add(newUser);
        }
        this.sortUsers();
        this.notifyDataSetChanged();
        return targetUser == null;
    }

    /**
     * Removing a user leaves the rest in sorted order, so no re-sort is needed; when no user
     * matches, this returns false and skips the notify.
     */
    public boolean removeUser(String username)
    {
        User targetUser = null;
        for(User user : this.users)
        {
            if(user.getUsername().equals(username))
            {
                targetUser = user;
                break;
            }
        }
        if(targetUser != null)
        {
            this.users.remove(targetUser);
            this.notifyDataSetChanged();
            return true;
        }
        else
        {
            return false;
        }
    }

    public void removeAllUsers()
    {
        this.users.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Sorts users in place for the current sortType. Collections.sort is stable, so users that
     * compare equal keep their previous relative order.
     */
    private void sortUsers()
    {
        if(this.sortType == Constants.SORT_TYPE_USER_ASC)
        {
            final NaturalOrderComparator comparator = new NaturalOrderComparator();
            // Usernames are lower-cased before the natural order compare, so letter case does not
            // affect the order.
            Collections.sort(this.users, (user1, user2) -> comparator.compare(user1.getUsername().toLowerCase(), user2.getUsername().toLowerCase()));
        }
        else if(this.sortType == Constants.SORT_TYPE_USER_DESC)
        {
            final NaturalOrderComparator comparator = new NaturalOrderComparator();
            Collections.sort(this.users, (user1, user2) -> comparator.compare(user1.getUsername().toLowerCase(), user2.getUsername().toLowerCase()));
            // Descending is the ascending sort reversed, which also reverses the order of equal
            // names.
            Collections.reverse(this.users);
        }
        else if(this.sortType == Constants.SORT_TYPE_SHARE_ASC)
        {
            // The compare returns only -1, 0 or 1 from comparisons, so long sizes cannot overflow
            // an int difference; for example, sizes 5 and 2 give 1, which puts 2 first.
            Collections.sort(this.users, (user1, user2) ->
            {
                if(user1.getRawShareSize() > user2.getRawShareSize())
                {
                    return 1;
                }
                else if(user2.getRawShareSize() > user1.getRawShareSize())
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            });
        }
        else
        {
            // Every other sortType, SHARE_DESC included, sorts by share size with the largest
            // first, by swapping the operands of the ascending compare.
            Collections.sort(this.users, (user1, user2) ->
            {
                if(user2.getRawShareSize() > user1.getRawShareSize())
                {
                    return 1;
                }
                else if(user1.getRawShareSize() > user2.getRawShareSize())
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            });
        }
    }

    public void userIgnored(String username)
    {
        this.updateUserIgnoreState(username, true);
    }

    public void userUnIgnored(String username)
    {
        this.updateUserIgnoreState(username, false);
    }

    /**
     * Does nothing for an unknown username; otherwise it sets the flag and notifies, so getView
     * repaints the row in ignored or normal colors.
     */
    private void updateUserIgnoreState(String username, boolean state)
    {
        User u = this.getUserByUsername(username);
        if(u != null)
        {
            u.setIsIgnored(state);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return this.users.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // Reuses convertView when the ListView passes a recycled row; otherwise it inflates
        // user_layout without attaching it to parent, since the ListView adds the row itself.
        View v = null;
        if(convertView == null)
        {
            v = this.inflater.inflate(R.layout.user_layout, parent, false);
        }
        else
        {
            v = convertView;
        }

        ImageView userIcon = v.findViewById(R.id.user_image_view);
        TextView usernameView = v.findViewById(R.id.user_username_view);
        TextView sharesizeView = v.findViewById(R.id.user_shared_view);
        User user = this.users.get(position);
        // Read once from the layout's username view; plain rows need this color to reset colors
        // left over on a recycled row.
        if(this.defaultTextColor == 0)
        {
            this.defaultTextColor = usernameView.getTextColors().getDefaultColor();
        }
        // Every branch sets the icon and both text colors, because a recycled row keeps whatever
        // its previous user set. The ignored state decides the colors over op, while op picks the
        // admin icon variant.
        if(user.isOp())
        {
            if(user.isIgnored())
            {
                userIcon.setImageResource(R.drawable.user_admin_ignored);
                usernameView.setTextColor(this.ignoredTextColor);
                sharesizeView.setTextColor(this.ignoredTextColor);
            }
            else
            {
                userIcon.setImageResource(R.drawable.user_admin);
                usernameView.setTextColor(this.opsTextColor);
                sharesizeView.setTextColor(this.opsTextColor);
            }
        }
        else
        {
            if(user.isIgnored())
            {
                userIcon.setImageResource(R.drawable.user_ignored);
                usernameView.setTextColor(this.ignoredTextColor);
                sharesizeView.setTextColor(this.ignoredTextColor);
            }
            else
            {
                userIcon.setImageResource(R.drawable.user);
                usernameView.setTextColor(this.defaultTextColor);
                sharesizeView.setTextColor(this.defaultTextColor);
            }
        }
        usernameView.setText(user.getUsername());
        sharesizeView.setText(user.getHumanReadableShareSize());
        // The row carries its User, so code holding the view can get it back with getTag.
        v.setTag(user);
        return v;
    }
}
