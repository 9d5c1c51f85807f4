/*
 * Checks the chance and action card screens. draw walks the menu, the card-back screen and the
 * result screen, checking the kind of card the menu passes on. shownCard names the drawable the
 * result shows so it can be matched against that kind's string array. The share test swaps the
 * Facebook SDK's executor for a list, so queued work is counted instead of run.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.facebook.Settings;

import org.junit.Test;

import hk.org.quararia.android.HealthInternet.Const.Const;
import hk.org.quararia.android.HealthInternet.activity.ChanceAndActionActivity;
import hk.org.quararia.android.HealthInternet.activity.ChangeAndActionAct;
import hk.org.quararia.android.HealthInternet.activity.ChanceAndActionResultActivity;
import hk.org.quararia.android.HealthInternet.activity.ChanceAndActionSelctActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTestCase {

    private static ChanceAndActionResultActivity draw(int card, String type) {
        ChanceAndActionActivity menu = start(ChanceAndActionActivity.class);
        click(menu, card);
        Intent select = next(menu, ChanceAndActionSelctActivity.class);
        assertEquals(type, select.getStringExtra(Const.SELECT_RESULT));
        ChanceAndActionSelctActivity face = start(ChanceAndActionSelctActivity.class, select);
        click(face, R.id.show_select_img);
        // After the face is tapped, 500 ms of looper time lets the delayed step start the result
        // screen.
        pass(500);
        return follow(face, ChanceAndActionResultActivity.class);
    }

    private static String shownCard(Activity a) {
        // The shadow records the resource id the drawable was made from, and its entry name is the
        // form the string arrays hold.
        int id = shadowOf(((ImageView) a.findViewById(R.id.card_now_img)).getDrawable()).getCreatedFromResId();
        return a.getResources().getResourceEntryName(id);
    }

    @Test
    public void chanceAndActionCardsShowARandomCardOfTheirKindAndPlayAgain() {
        ChanceAndActionResultActivity result = draw(R.id.goodChance_img, Const.GOOD_CHANCE);
        assertTrue(Arrays.asList(result.getResources().getStringArray(R.array.goodChance)).contains(shownCard(result)));
        click(result, R.id.play_again_img);
        // Play again finishes the result screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());

        result = draw(R.id.goodAction_img, Const.GOOD_ACTION);
        assertTrue(Arrays.asList(result.getResources().getStringArray(R.array.goodAction)).contains(shownCard(result)));

        ChangeAndActionAct other = start(ChangeAndActionAct.class);
        click(other, R.id.home_img);
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareQueuesTheCardsPhotoWithTheFacebookSdk() {
        List<Runnable> queued = new ArrayList<Runnable>();
        Settings.setExecutor(queued::add);
        ChanceAndActionResultActivity result = draw(R.id.goodChance_img, Const.GOOD_CHANCE);
        // Work queued while drawing is dropped, so only the share click's work is counted.
        queued.clear();
        click(result, R.id.share_to_facebook_img);
        assertEquals(1, queued.size());
    }
}
