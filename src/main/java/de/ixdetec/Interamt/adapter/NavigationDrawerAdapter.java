/*
 * Backs a fixed four-row navigation drawer list: job search, memorized offers, quiz and about,
 * each with its own icon and string in the orange text color. Every row shares one layout type,
 * and getView fills it by position. The memorized-offers row queries MemorizedDataBaseConnection
 * on each call to show the number of stored offers in a badge. Observer registration is ignored
 * and items carry no data or ids, so the badge changes only when the host list asks for the rows
 * again.
 */
package de.ixdetec.Interamt.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.database.MemorizedDataBaseConnection;
import de.ixdetec.Interamt.model.MemorizedJobOffer;

import java.util.List;

public class NavigationDrawerAdapter implements ListAdapter {
    /**
     * Used to inflate rows, load strings, colors and the font, and to open the memorized-offers
     * database.
     */
    private Context context;
    /**
     * Created once per adapter; getView reads all memorized offers through it whenever the
     * memorized-offers row is drawn.
     */
    private MemorizedDataBaseConnection memorizedDataBaseConnection;

    public NavigationDrawerAdapter(Context context) {
        this.context = context;
        this.memorizedDataBaseConnection = new MemorizedDataBaseConnection(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Not implemented
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // Not implemented
    }

    @Override
    public int getCount() {
        // Must stay in step with positions 0 to 3 in getView's switch; any other position would
        // leave the row's recycled or freshly inflated content unchanged.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no model object and every id is 0, so a row is identified only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_navigation_drawer, viewGroup, false);
        }

        ImageView imageView = convertView.findViewById(R.id.navigation_item_image_view);
        TextView textView = convertView.findViewById(R.id.navigation_item_text_view);
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.gravurconreg));
        View separatorView = convertView.findViewById(R.id.navigation_item_separator_view);
        View itemCountBadge = convertView.findViewById(R.id.navigation_item_count_badge);
        TextView itemCountBadgeText = convertView.findViewById(R.id.navigation_item_count_badge_text);

        // Reset on every call because convertView may be a recycled last row whose separator was
        // hidden, or a recycled memorized-offers row whose badge was shown.
        separatorView.setVisibility(View.VISIBLE);
        itemCountBadge.setVisibility(View.GONE);

        switch (position) {
            case 0:
                imageView.setImageResource(R.drawable.lupe);
                textView.setText(context.getString(R.string.job_search));
                textView.setTextColor(ContextCompat.getColor(context, R.color.interamt_orange));
                break;

            case 1:
                // Read from the database on every bind, e.g. three stored offers give a badge
                // reading "3".
                List<MemorizedJobOffer> memorizedJobOffers = memorizedDataBaseConnection.getAllMemorizedJobOpenings();
                int numberOfElements = memorizedJobOffers.size();
                // The badge is hidden when nothing is memorized.
                if (numberOfElements > 0) {
                    itemCountBadge.setVisibility(View.VISIBLE);
                    itemCountBadgeText.setText(Integer.toString(numberOfElements));
                } else {
                    itemCountBadge.setVisibility(View.GONE);
                }

                imageView.setImageResource(R.drawable.merken);
                textView.setText(context.getString(R.string.memorized_offers));
                textView.setTextColor(ContextCompat.getColor(context, R.color.interamt_orange));
                break;

            case 2:
                imageView.setImageResource(R.drawable.quiz);
                textView.setText(context.getString(R.string.quiz));
                textView.setTextColor(ContextCompat.getColor(context, R.color.interamt_orange));
                break;

            case 3:
                imageView.setImageResource(R.drawable.about);
                textView.setText(context.getString(R.string.about_interamt));
                textView.setTextColor(ContextCompat.getColor(context, R.color.interamt_orange));
                break;
        }

        // The last row drops its separator, so no line is drawn below the final entry.
        if (position == 3) {
            separatorView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, a row recycled from any position may arrive as convertView.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // The list is never empty because getCount is the constant 4.
        return false;
    }
}
