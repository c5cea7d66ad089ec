/*
 * Binds ExpressModel rows into cards inflated from item_express, fills six text fields, and shows
 * a play button only for rows whose voice value is not empty. Tapping play streams that voice
 * value as audio through one MediaPlayer held by the adapter, so a tap on any row ends whatever an
 * earlier tap started. RecyclerView drives the flow: onCreateViewHolder inflates a card and caches
 * its views, onBindViewHolder fills them for a position, and getItemCount reports the list size.
 */
package com.dordelin.almas.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.models.ExpressModel;

import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter<ExpressAdapter.MyViewHolder> {

    private Context mContext;
    private List<ExpressModel> expressModels;
    /** The clip of the last tap; the next tap releases it first, so clips never overlap. */
    private MediaPlayer mediaPlayer;

    /**
     * Caches the child views of one card so each bind sets text without repeating the findViewById
     * lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCode, txtDate, txtDate1, txtDate2, txtTime1, txtTime2;
        Button btnPlay;
        View view1, view2, view3;
        CardView vRoot;

        MyViewHolder(View view) {
            super(view);
            txtCode = view.findViewById(R.id.txtCode);
            txtDate = view.findViewById(R.id.txtDate);
            txtDate1 = view.findViewById(R.id.txtDate1);
            txtDate2 = view.findViewById(R.id.txtDate2);
            txtTime1 = view.findViewById(R.id.txtTime1);
            txtTime2 = view.findViewById(R.id.txtTime2);
            btnPlay = view.findViewById(R.id.btnPlay);
            view1 = view.findViewById(R.id.view1);
            view2 = view.findViewById(R.id.view2);
            view3 = view.findViewById(R.id.view3);
            vRoot = view.findViewById(R.id.vRoot);
        }
    }

    public ExpressAdapter(Context mContext, List<ExpressModel> expressModels) {
        this.mContext = mContext;
        this.expressModels = expressModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_express, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExpressAdapter.MyViewHolder holder, final int position) {
        final ExpressModel expressModel = expressModels.get(position);

        holder.txtCode.setText(expressModel.getCode());
        holder.txtDate.setText(expressModel.getDate());
        holder.txtDate1.setText(expressModel.getDate1());
        holder.txtDate2.setText(expressModel.getDate2());
        holder.txtTime1.setText(expressModel.getTime1());
        holder.txtTime2.setText(expressModel.getTime2());

        // Visibility is set in both branches because holders are recycled: a card hidden for a row
        // with no voice would otherwise stay hidden when it is reused for a row that has one, and
        // the reverse.
        if (expressModel.getVoice().isEmpty())
            holder.btnPlay.setVisibility(View.GONE);
        else
            holder.btnPlay.setVisibility(View.VISIBLE);

        // A new listener replaces the previous one on every bind, so a tap always plays the
        // expressModel of the row this holder shows now, not the row it showed before.
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The voice value is passed straight in as the data source; a value
                    // MediaPlayer cannot use throws here and is caught below.
                    mediaPlayer.setDataSource(expressModel.getVoice());
                    // prepareAsync returns at once and prepares in the background, so start is
                    // deferred to onPrepared; starting a player that is not yet prepared is an
                    // illegal state.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When a clip ends, the player releases itself, while the field keeps
                            // the reference until the next tap replaces it.
                            mp.release();
                        }
                    });
                } catch (Exception e) {
                    // Any failure during setup is only printed; the user sees no message and the
                    // button stays as it is.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return expressModels.size();
    }

}
