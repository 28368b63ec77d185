/*
 * Shows the missatges.php feed with its own row adapter, and a tapped row opens
 * missatge.php?id=<id>.
 */
package com.sylavik.jocdelabola;

import androidx.recyclerview.widget.RecyclerView;

/** The tutor's messages for the stored phone; a row opens its page. */
public class AndroidXMLParsingActivityMessages extends AndroidXMLParsingActivity {

	@Override
	String feed() {
		return "missatges.php";
	}

	@Override
	String pagina() {
		return "missatge.php";
	}

	/**
	 * Only the adapter changes. The parent calls this in onCreate, before the fetch starts, and
	 * the click wiring matches the parent's.
	 */
	@Override
	RecyclerView.Adapter<?> creaAdapter() {
		MyRecyclerViewAdapterMessages adapter = new MyRecyclerViewAdapterMessages(this, items);
		adapter.setClickListener((view, position) -> obrePagina(adapter.getItem(position)));
		return adapter;
	}
}
