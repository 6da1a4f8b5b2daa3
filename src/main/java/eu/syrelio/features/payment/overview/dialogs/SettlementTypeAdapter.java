/*
 * Feeds settlement types to an AdapterView as one single-line text row per type, showing its
 * title. The adapter keeps its own list, which setSettlementTypes replaces whole, so later changes
 * to the caller's list do not reach it.
 */
package eu.syrelio.features.payment.overview.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.syrelio.api.model.payment.SettlementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The settlement types of the settlement dialog, by title.
 */
public class SettlementTypeAdapter extends BaseAdapter {

	private final Context context;
	private final List<SettlementType> settlementTypes = new ArrayList<>();

	public SettlementTypeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null is taken as an empty list. notifyDataSetChanged makes the attached view redraw from the
	 * new entries.
	 */
	public void setSettlementTypes(List<SettlementType> types) {
		settlementTypes.clear();
		if (types != null)
			settlementTypes.addAll(types);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return settlementTypes.size();
	}

	@Override
	public SettlementType getItem(int position) {
		return settlementTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row and not the type when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Rows come from simple_list_item_1, whose root is a
		// TextView, so the cast holds.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(getItem(position).getTitle());
		return view;
	}
}
