/*
 * Renders each AboutItem from the list given to the constructor as one about_list_item row with an
 * icon and a name. getView reuses the passed row when there is one, resolves the item's icon path
 * by name to a drawable resource of the app's package, and sets the name in the gravurconreg font.
 */
package de.ixdetec.Interamt.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.model.AboutItem;

import java.util.ArrayList;

public class AboutAdapter extends ArrayAdapter<AboutItem> {

    public AboutAdapter(Context context, ArrayList<AboutItem> aboutItems) {
        super(context, R.layout.about_list_item, aboutItems);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final AboutItem item = super.getItem(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.about_list_item, parent, false);
        }

        ImageView aboutItemIconImageView = convertView.findViewById(R.id.about_icon_image_view);

        if (item.getIconPath() != null && item.getIconPath().length() > 0) {
            String iconName;
            // Only the part before the last dot is kept as the resource name, e.g. "logo.png"
            // becomes "logo" and is looked up as "@drawable/logo".
            if (item.getIconPath().contains(".")) {
                iconName = item.getIconPath().substring(0, item.getIconPath().lastIndexOf('.'));
            } else {
                iconName = item.getIconPath();
            }

            String iconPath = "@drawable/" + iconName;
            aboutItemIconImageView.setImageResource(getContext().getResources().getIdentifier(iconPath, null,getContext().getPackageName()));
        } else {
            // Clearing the image is needed because a recycled row would otherwise keep the icon of
            // the item it showed before.
            aboutItemIconImageView.setImageDrawable(null);
        }

        TextView aboutItemNameTextView = convertView.findViewById(R.id.about_name_text_view);
        aboutItemNameTextView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gravurconreg));
        aboutItemNameTextView.setText(item.getName());

        return convertView;
    }
}
