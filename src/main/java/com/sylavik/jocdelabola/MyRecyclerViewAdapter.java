/*
 * Binds a list of string maps to list_item rows for a RecyclerView. Each row uses the keys desc,
 * data, id, img, llegit, remitent, demanaresposta and resposta. Row clicks go to an optional
 * ItemClickListener with the adapter position, and getItem turns that position back into the row's
 * "id". Because ViewHolders are recycled, every branch in onBindViewHolder sets every view it
 * touches, so no row keeps an earlier row's text, background or icon.
 */
package com.sylavik.jocdelabola;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so the caller must notify the adapter after changing
     * it.
     */
    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new MyRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {
        // A missing key gives null, and setText(null) shows an empty field.
        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);


        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String com_PK = mData.get(position).get("id");
        holder.com_PK.setText(com_PK);

        String urlImg = mData.get(position).get("img");

        // The attachment label appears only when the "img" key is present with a non-null value.
        if (urlImg != null) {
            holder.url_img.setText(urlImg);
            holder.txt_imatgeadjunta.setText(R.string.imatge_adjunta);

        } else {
            // Explicit clearing is needed because a recycled holder could still show an earlier
            // row's attachment.
            holder.url_img.setText("");
            holder.txt_imatgeadjunta.setText("");
        }

        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String demanaresposta = mData.get(position).get("demanaresposta");
        holder.demanaresposta.setText(demanaresposta);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);

	// remitent must be present; a missing key throws NullPointerException here. A non-empty sender
	// gets the pill background and an envelope icon.
	if (!remitent.isEmpty()) {
            holder.pastilla.setBackgroundResource(R.drawable.customshape2);
		// Only the exact string "1" selects ico_sobre_on. Any other value, such as "0", shows
		// ico_sobre, and a missing llegit throws NullPointerException.
		if (llegit.equals("1")) {
			holder.sobre.setImageResource(R.drawable.ico_sobre_on);
		} else {
				holder.sobre.setImageResource(R.drawable.ico_sobre);
		}
	} else {
            // Resource 0 removes the background and the icon is cleared, resetting a recycled
            // holder styled for a row with a sender.
            holder.pastilla.setBackgroundResource(0);
            holder.sobre.setImageDrawable(null);
	}


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the row's views once per inflated row so binding avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView desc, data, com_PK, url_img, txt_imatgeadjunta, llegit, remitent, demanaresposta, resposta;
	ImageView sobre;
	LinearLayout pastilla;

        ViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.data);
            desc = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
            txt_imatgeadjunta = itemView.findViewById(R.id.txt_imatgeadjunta);
            url_img = itemView.findViewById(R.id.url_img);
	    sobre = itemView.findViewById(R.id.imatge_sobre);
	    pastilla = itemView.findViewById(R.id.pastilla);
	    remitent = itemView.findViewById(R.id.remitent);
	    demanaresposta = itemView.findViewById(R.id.demanaresposta);
	    resposta = itemView.findViewById(R.id.resposta);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) when the item is being removed, and
            // the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * The argument is a list position, not an id; it returns the "id" string of the row at that
     * position.
     */
    String getItem(int id) {
        return mData.get(id).get("id");
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Implemented by the hosting screen and registered through setClickListener; without it,
     * clicks are ignored.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
