/*
 * A dialog listing favourite song titles, read from CategoryRepository each time the dialog is
 * created. An empty result shows a no-data message instead of items. Choosing any title opens
 * DetailActivity in favourite mode.
 */
package app.listeners.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.listeners.database.CategoryRepository;
import app.listeners.models.Song;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

import java.util.ArrayList;

/**
 * The home menu: the favourite songs' titles, newest first; a tap opens the player's favourite
 * list.
 */
public final class FavouritesFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is a fresh query on every creation, including after the dialog is recreated, so the
        // list reflects the latest toggles.
        ArrayList<Song> favourites = new CategoryRepository(requireContext()).getFavouriteVideos();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.favourites);
        if (favourites.isEmpty()) {
            return builder.setMessage(R.string.no_data).create();
        }
        String[] titles = new String[favourites.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = favourites.get(i).title;
        }
        // The tapped index is not used, so every item opens the same favourite list with no
        // video_id.
        return builder.setItems(titles, (dialog, which) -> {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.putExtra("favourite", true);
            startActivity(intent);
        }).create();
    }
}
