/*
 * Abstract base fragment that empties its optional map cache each time its view is destroyed, so
 * entries never outlive the view.
 */
package eu.syrelio.features.payment.actions;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Base Fragment class
 *
 */
public abstract class ActionFragment extends Fragment implements ActionState {

	private HashMap cache;

	public void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearCache();
	}
}
