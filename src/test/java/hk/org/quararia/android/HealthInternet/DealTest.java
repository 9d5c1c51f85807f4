/*
 * Drives the deal flow for a logged-in user: choosing a star target, naming an award and giving
 * both fingerprints, which stores the deal with seven day records; the current-deal screen; the
 * day and week result screens; the award gift; and the history list. Most tests build their state
 * with storeDeal and open a screen directly. home checks that a screen returned to MainActivity
 * with a given ReqAct, stored in the extra named by that enum's simple name, and finished itself.
 */
package hk.org.quararia.android.HealthInternet;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hk.org.quararia.android.HealthInternet.activity.ConfirmPointActivity;
import hk.org.quararia.android.HealthInternet.activity.HistoryResultActivity;
import hk.org.quararia.android.HealthInternet.activity.HistoryWeekRecordAct;
import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.MakeAwardActivity;
import hk.org.quararia.android.HealthInternet.activity.MakeSurePointActivity;
import hk.org.quararia.android.HealthInternet.activity.PlayPointActivity;
import hk.org.quararia.android.HealthInternet.activity.ReachPromiseActivity;
import hk.org.quararia.android.HealthInternet.activity.ReachWeekendPointActivity;
import hk.org.quararia.android.HealthInternet.activity.TodayFinishTargetActivity;
import hk.org.quararia.android.HealthInternet.activity.TodayUnfinishedTargetActivity;
import hk.org.quararia.android.HealthInternet.activity.UnReachWeekendPointActivity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealTest extends AppTestCase {

    /**
     * Every test here runs logged in as EMAIL, since storeDeal reads the current user's email.
     */
    @Before
    public void login() {
        UserInfo.getInstance().login(EMAIL);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void home(android.app.Activity a, IntentUtil.ReqAct req) {
        assertEquals(req, next(a, MainActivity.class).getSerializableExtra(IntentUtil.ReqAct.class.getSimpleName()));
        assertTrue(a.isFinishing());
    }

    /**
     * Gives the resource id the shown drawable was created from, for comparison with R.drawable
     * values.
     */
    private static int art(android.app.Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void makeADealRefusesMistakesThenStoresTheDealAndItsSevenDays() {
        PlayPointActivity pick = start(PlayPointActivity.class);
        // Next with no star chosen only toasts and starts nothing.
        click(pick, R.id.playpoint_next_img);
        assertEquals("請至少選擇一粒星星", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pick).getNextStartedActivity());
        // Tapping the third star selects it and not the fourth, so the target becomes 3, as the
        // stored deal shows later.
        click(pick, R.id.StarThree_img);
        assertTrue(pick.findViewById(R.id.StarThree_img).isSelected());
        assertFalse(pick.findViewById(R.id.StarFour_img).isSelected());
        click(pick, R.id.playpoint_next_img);

        MakeAwardActivity award = follow(pick, MakeAwardActivity.class);
        ((EditText) award.findViewById(R.id.award_tv)).setText("  ");
        // Text of only spaces counts as no award, so Next toasts instead of moving on.
        click(award, R.id.makeAward_next_img);
        assertEquals("還沒有制定獎勵喲！", ShadowToast.getTextOfLatestToast());
        ((EditText) award.findViewById(R.id.award_tv)).setText("去海洋公園");
        click(award, R.id.makeAward_next_img);

        MakeSurePointActivity sure = follow(award, MakeSurePointActivity.class);
        assertEquals("去海洋公園", text(sure, R.id.targetAwardTv));
        ViewGroup stars = sure.findViewById(R.id.start_ll);
        // The confirm screen repeats the chosen target: child 2, the third star, is selected and
        // child 3 is not.
        assertTrue(stars.getChildAt(2).isSelected());
        assertFalse(stars.getChildAt(3).isSelected());
        // With only the parent's print pressed, complete toasts and no deal is stored yet.
        click(sure, R.id.makeSure_parentFinger_img);
        click(sure, R.id.complete_img);
        assertEquals("兩個人都要按手印喲！", ShadowToast.getTextOfLatestToast());
        assertNull(DealDao.getLastDeal(EMAIL));
        click(sure, R.id.makeSure_childFinger_img);
        click(sure, R.id.complete_img);
        next(sure, ConfirmPointActivity.class);

        Deal deal = DealDao.getLastDeal(EMAIL);
        assertEquals(3, deal.getTarget());
        assertEquals("去海洋公園", deal.getAward());
        // Seven records, one per day, each saved with an id, none got, and each i days after the
        // start; record 2, for example, lies 172,800,000 ms after it.
        List<Record> days = deal.getRecords();
        assertEquals(7, days.size());
        for (int i = 0; i < 7; i++) {
            assertTrue(days.get(i).getId() > 0);
            assertFalse(days.get(i).isGot());
            assertEquals(deal.getStartDate().getTime() + i * DAY, days.get(i).getTime().getTime());
        }
    }

    @Test
    public void currentDealShowsItsDaysAndResetsOrTimesThroughHome() {
        // Target 3, started one day ago and got on day 0, so slot 0 is yesterday and is the only
        // selected slot.
        Deal deal = storeDeal(3, 1, 0);
        ConfirmPointActivity confirm = start(ConfirmPointActivity.class);
        assertEquals("3粒星星", text(confirm, R.id.target_star_tv));
        assertEquals("去海洋公園", text(confirm, R.id.award_tv));
        ViewGroup slots = confirm.findViewById(R.id.star_ll);
        assertEquals(7, slots.getChildCount());
        // Default-locale dd/MM labels, as each slot's first child shows them.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM");
        for (int i = 0; i < 7; i++) {
            ViewGroup slot = (ViewGroup) slots.getChildAt(i);
            assertEquals(format.format(new Date(deal.getStartDate().getTime() + i * DAY)),
                    ((TextView) slot.getChildAt(0)).getText().toString());
            assertEquals(i == 0, slot.isSelected());
            // yesterday is over; today and the days to come are not yet
            assertEquals(i == 0, slot.getChildAt(1).isEnabled());
        }
        // Reset asks in a dialog, and yes returns home with RESETPLAN.
        click(confirm, R.id.rest_this_week_point);
        press(R.id.yes_but);
        home(confirm, IntentUtil.ReqAct.RESETPLAN);

        confirm = start(ConfirmPointActivity.class);
        // The timer button goes home with TIMER.
        click(confirm, R.id.cal_time_btn);
        home(confirm, IntentUtil.ReqAct.TIMER);
    }

    @Test
    public void dayResultShowsTheWeekAndLeadsToHistoryOrTips() {
        // Started a day ago and got on days 0 and 1, which are yesterday and today: two stars
        // against a target of three.
        storeDeal(3, 1, 0, 1);
        TodayFinishTargetActivity done = start(TodayFinishTargetActivity.class);
        assertEquals("去海洋公園", text(done, R.id.finish_award_tv));
        assertEquals("3粒", text(done, R.id.target_star_tv));
        assertEquals("2粒", text(done, R.id.get_star_sum_tv));
        ViewGroup week = done.findViewById(R.id.finish_target_ll);
        assertTrue(week.getChildAt(1).isSelected());
        assertFalse(week.getChildAt(2).isSelected());
        // Past days are enabled and days still to come are disabled.
        assertTrue(week.getChildAt(0).isEnabled());
        assertFalse(week.getChildAt(2).isEnabled());
        click(done, R.id.check_record_btn);
        next(done, HistoryResultActivity.class);

        // The unfinished screen reads the same stored deal, so its total is also two.
        TodayUnfinishedTargetActivity notDone = start(TodayUnfinishedTargetActivity.class);
        assertEquals("2粒", text(notDone, R.id.get_star_sum_tv));
        click(notDone, R.id.tips_btn);
        home(notDone, IntentUtil.ReqAct.TIPS);
    }

    @Test
    public void weekResultGivesTheAwardOnceOrHelps() {
        // Target 2, started three days ago and got on days 0 and 1, so the target is met.
        Deal deal = storeDeal(2, 3, 0, 1);
        ReachWeekendPointActivity reached = start(ReachWeekendPointActivity.class);
        assertEquals("2粒", text(reached, R.id.get_star_sum_tv));
        click(reached, R.id.get_award_btn);
        Intent promise = next(reached, ReachPromiseActivity.class);
        assertEquals(deal.getId(), ((Deal) promise.getSerializableExtra("Deal")).getId());
        // Once the stored deal is marked received, a second tap only toasts and starts nothing.
        deal.setReceived(true);
        DealDao.save(deal);
        click(reached, R.id.get_award_btn);
        assertEquals(reached.getString(R.string.already_receiver_award), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reached).getNextStartedActivity());

        UnReachWeekendPointActivity lost = start(UnReachWeekendPointActivity.class);
        // The lost-week screen hides the award row.
        assertEquals(View.GONE, lost.findViewById(R.id.award_ll).getVisibility());
        click(lost, R.id.unreach_check_record);
        next(lost, HistoryResultActivity.class);
        click(lost, R.id.unreach_help_tips_img);
        home(lost, IntentUtil.ReqAct.TIPS);
    }

    @Test
    public void awardPlaysTheGiftStoresItReceivedAndShowsTheAward() {
        Deal deal = storeDeal(2, 3, 0, 1);
        // The deal travels under Deal's simple name, the same key the week screen's intent used
        // above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReachPromiseActivity.class)
                .putExtra(Deal.class.getSimpleName(), (Serializable) deal);
        ReachPromiseActivity promise = start(ReachPromiseActivity.class, intent);
        assertEquals("去海洋公園", text(promise, R.id.reach_promise_get_tv));
        View opened = promise.findViewById(R.id.reach_promise_bottom2_line);
        assertEquals(View.GONE, opened.getVisibility());
        // Tapping the gift starts its frame animation and stores the deal as received at once;
        // after 600 ms the opened row shows and the closed one turns invisible.
        click(promise, R.id.reach_promise_gift1_img);
        assertTrue(((AnimationDrawable) ((ImageView) promise.findViewById(R.id.reach_promise_gift1_img)).getDrawable()).isRunning());
        assertTrue(DealDao.getDeal(deal).isReceived());
        pass(600);
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertEquals(View.INVISIBLE, promise.findViewById(R.id.reach_promise_bottom1_line).getVisibility());
        click(promise, R.id.reach_promise_again_img);
        home(promise, IntentUtil.ReqAct.RESETPLAN);
    }

    @Test
    public void historyListsEveryDealWithItsTotalAndOpensAPastWeek() throws Exception {
        // Three deals, oldest first: won has target 2 and three got days, lost has target 6 and
        // one, and the current one has target 3 and one, so the history total is 3 + 1 + 1 = 5.
        Deal won = storeDeal(2, 14, 0, 1, 2);
        Deal lost = storeDeal(6, 7, 0);
        storeDeal(3, 1, 0);
        HistoryResultActivity history = start(HistoryResultActivity.class);
        ListView list = history.findViewById(R.id.show_lv);
        // The total is filled in by work posted from a background thread, so the test waits until
        // the text is non-empty.
        waitFor(() -> text(history, R.id.history_record_tv).length() > 0);
        assertEquals("5", text(history, R.id.history_record_tv));
        assertEquals(3, list.getAdapter().getCount());
        // The list is newest first: row 0 is the current deal, marked as in progress, and row 2 is
        // the oldest, showing its three got days and its span from start to start + 6 days.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(history.getString(R.string.processing_tips), ((TextView) row.findViewById(R.id.count_tv)).getText().toString());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("3 x ", ((TextView) row.findViewById(R.id.count_tv)).getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(format.format(won.getStartDate()) + "-" + format.format(new Date(won.getStartDate().getTime() + 6 * DAY)),
                ((TextView) row.findViewById(R.id.title_tv)).getText().toString());

        // Tapping the current deal goes home with CURRENTDEAL, while older rows open
        // HistoryWeekRecordAct.
        shadowOf(list).performItemClick(0);
        home(history, IntentUtil.ReqAct.CURRENTDEAL);
        shadowOf(list).performItemClick(2);
        HistoryWeekRecordAct week = follow(history, HistoryWeekRecordAct.class);
        // The won week shows the finished art and target 2, with its third star selected for the
        // got day 2.
        assertEquals(R.drawable.weeked_finish_point, art(week, R.id.result_img));
        assertEquals("2", text(week, R.id.target_star_tv));
        assertTrue(((ViewGroup) week.findViewById(R.id.star_ll)).getChildAt(2).isSelected());
        // For a won week the tip bubble opens the award screen; for a lost week it shows other art
        // and goes home with TIPS.
        click(week, R.id.result_tips_1_img);
        next(week, ReachPromiseActivity.class);
        click(week, R.id.new_deal_btn);
        home(week, IntentUtil.ReqAct.RESETPLAN);

        shadowOf(list).performItemClick(1);
        week = follow(history, HistoryWeekRecordAct.class);
        assertEquals(R.drawable.weeked_unfinish_point, art(week, R.id.result_img));
        assertEquals(R.drawable.fail_bubble_btn02_01, art(week, R.id.result_tips_1_img));
        click(week, R.id.result_tips_1_img);
        home(week, IntentUtil.ReqAct.TIPS);
    }
}
