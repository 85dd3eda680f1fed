/*
 * Exercises ArtistDetailActivity for the artist1 pack of topic_artists. The page is built either
 * from a direct intent or reached from the Explore card named Stub Artist, and its grid must list
 * at least two pictures. Tapping the second picture must start ColorDrawActivity. One test then
 * searches DataRepository's progress list for the record that tap wrote.
 */
package com.minovex.business.daily.vmutitype.artist.detail;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.main.MainActivity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.DataRepository;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An artist page lists the artist's pictures. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailJobTest {

    @Test
    public void artistPageListsPictures() {
        prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class)
                .putExtra("id", "topic_artists").putExtra("packId", "artist1").putExtra("fromLink", false);
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        // At least two rows are awaited because the tests tap position 1.
        RecyclerView grid = await(() -> findView(artist.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        assertNotNull("the pictures are listed", grid);
    }

    @Test
    public void openedPictureIsRecordedUnderTheArtistPack() {
        prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class)
                .putExtra("id", "topic_artists").putExtra("packId", "artist1").putExtra("fromLink", false);
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        RecyclerView grid = await(() -> findView(artist.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        // Taken before the tap so that only progress records written afterwards match the filter
        // below.
        long start = System.currentTimeMillis();
        tapPicture(grid, 1);
        assertNotNull(await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)));
        // Looks for a progress record of type 10 that is no older than start; findFirst yields
        // null until one is written, which keeps await looking.
        ProgressEntity saved = await(() -> DataRepository.getInstance().getProgressList().stream()
                .filter(p -> p.getType() == 10 && p.getTime() >= start).findFirst().orElse(null));
        // Compares the found record's pack id with the artist pack opened above.
        assertEquals("one record for the artist's list, keyed by its pack", "artist1", saved.getPackId());
    }

    @Test
    public void artistPictureFromExploreOpensForColouring() {
        RecyclerView list = openExplore(startMain());
        // Scrolling to position 3 lays out the artist section so that its card can be found while
        // shown.
        list.scrollToPosition(3);
        // Matches only the card whose parent's tvName reads Stub Artist, so another shown cardView
        // in the list is never tapped.
        View card = await(() -> findView(list, View.class, v -> v.getId() == R.id.cardView && v.isShown()
                && "Stub Artist".contentEquals(((TextView) ((View) v.getParent()).findViewById(R.id.tvName)).getText())));
        card.performClick();
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class));
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class, open).setup().get();
        RecyclerView grid = await(() -> findView(artist.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        tapPicture(grid, 1);
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the picture opens for colouring", colour);
        // Builds the colour screen from that intent, taking the path on into colouring.
        openColouring(colour);
    }
}
