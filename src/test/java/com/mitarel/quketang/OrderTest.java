/*
 * Drives the app's order flows end to end under Robolectric against an in-memory ApiServer, and
 * checks both the screens and the server's JSON arrays and request log. Each test starts from a
 * fresh server and the launcher, logs in through TestSupport and moves from screen to screen. A
 * helper clicks a view, nextStarted waits for the intent the app queued and takes it, and start
 * builds that activity for real. Results one screen expects from another are handed back by hand
 * with receiveResult. A payment is completed by marking the order paid on the server with
 * OrderApi.wechatPaid and replaying the WeChat answer intent with error code 0; the answer as sent
 * carries -1 and leaves the order unpaid.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitarel.quketang.adapter.Order.OrderComboBatchGridAdapter;
import com.mitarel.quketang.adapter.Order.OrderCourseGridAdapter;
import com.mitarel.quketang.adapter.Order.OrderPreferentialGridAdapter;
import com.mitarel.quketang.adapter.Order.PaidOrderGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.model.Purchase.Preferentials;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.stub.OrderApi;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.fragment.mine.Order.MyPaidOrdersFragment;
import com.mitarel.quketang.ui.fragment.mine.Order.MyUnpaidOrdersFragment;
import com.mitarel.quketang.ui.order.UnpaidOrderDetailActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders (J12, J39-J43, J50): buying a course with its preferentials and coupons, paying with the
 * WeChat stand-in (which answers unpaid), my orders and my coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Recreated for each test by setUp, so the seeded users, courses, coupons and orders start
     * unchanged; several tests also write into its arrays directly to set up data.
     */
    private ApiServer server;
    /**
     * Every login, plugin start and started-activity lookup goes through this activity, since
     * nextStarted reads the application's queue from it.
     */
    private ActionBarBaseActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        home = (ActionBarBaseActivity) TestSupport.startLauncher();
    }

    /**
     * Course 4 costs 229 and the NEW20 coupon takes 20 off, giving 209, which must reach both the
     * created order's amount and the pay screen. The WeChat answer as sent closes only its own
     * result screen, leaves the order created and grants no membership. Only after wechatPaid does
     * a replayed answer with code 0 close the pay screen and make user 1 a member.
     */
    @Test
    public void buyingACourseWithACouponChargesTheComputedAmountAndWeChatAnswersUnpaid() {
        Activity order = openOrder("13800000001", 4, "北京市海淀区学院路1号");
        assertTrue(TestSupport.screenShows(order, "收货地址:北京市海淀区学院路1号"));
        assertTrue(TestSupport.screenShows(order, "￥229"));
        pickCoupon(order, "NEW20");
        // The coupon is checked with the server before the total changes, so the test waits; the
        // recomputed price is shown with a decimal, 209.0.
        TestSupport.waitUntil("the checked coupon", () -> TestSupport.screenShows(order, "￥209.0"));
        assertTrue(TestSupport.screenShows(order, "您当前使用的是：立减20元的优惠券"));

        order.findViewById(R.id.order_submit_btn).performClick();
        Intent payWay = nextStarted("PayWaySelectActivity");
        JsonObject created = lastOrder();
        assertEquals(209, created.get("amount").getAsDouble(), 0);
        assertEquals("NEW20", created.get("couponCode").getAsString());
        // The pay screen receives the order's server sn as its orderId extra, which ties the
        // payment to that order.
        assertEquals(created.get("sn").getAsString(), payWay.getStringExtra("orderId"));
        assertTrue(order.isFinishing());

        Activity pay = start(payWay);
        assertTrue(TestSupport.screenShows(pay, "订单金额：￥209"));
        pay.findViewById(R.id.pay_now_btn).performClick();
        Intent answer = nextStarted("WXPayEntryActivity");
        // In tests the WeChat path answers with error code -1, the unpaid outcome, unless the test
        // replaces the code.
        assertEquals(-1, answer.getIntExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        Activity result = start(answer);
        assertTrue(result.isFinishing());
        assertFalse(pay.isFinishing());
        assertEquals("created", lastOrder().get("status").getAsString());
        assertFalse(isMember(1, 4));

        // a paid answer (test only) closes the pay screen
        assertTrue(OrderApi.wechatPaid(server, created.get("sn").getAsString()));
        // new Intent(answer) copies the answer's component and extras, so only the error code
        // differs from what WeChat sent.
        start(new Intent(answer).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertTrue(pay.isFinishing());
        assertTrue(isMember(1, 4));
    }

    /**
     * Submits right after picking the coupon, without waiting for its check; the order then goes
     * out at the full 229 with an empty couponCode, so the coupon whose check is still pending is
     * not applied.
     */
    @Test
    public void submittingWhileTheCouponIsStillCheckedOrdersWithoutIt() {
        Activity order = openOrder("13800000001", 4, "北京市海淀区学院路1号");
        pickCoupon(order, "NEW20");
        order.findViewById(R.id.order_submit_btn).performClick();
        nextStarted("PayWaySelectActivity");
        assertEquals(229, lastOrder().get("amount").getAsDouble(), 0);
        assertEquals("", lastOrder().get("couponCode").getAsString());
    }

    @Test
    public void usedExpiredAndOtherCoursesCouponsAreRefused() {
        Activity order = openOrder("13800000001", 4, "北京市海淀区学院路1号");
        // BIZ50 is for course 2 only and the used / expired ones are not offered
        assertFalse(couponCodes(order).contains("BIZ50"));
        // couponCodes opens and dismisses the popup on each call, so these two checks open it
        // twice.
        assertTrue(couponCodes(order).contains("ZHE80"));
        // Each refused code must give the same toast and leave the order with no preferential at
        // the full 229.0, whether it is expired, used, for another course or unknown.
        for (String code : new String[]{"OLD30", "USED20", "BIZ50", "NOSUCH"}) {
            typeCoupon(order, code);
            TestSupport.waitUntil("the refusal of " + code, () -> "无效的优惠码，请确认后再输入".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the toast so that the next code's wait sees its own refusal and not the
            // previous one's.
            ShadowToast.reset();
            assertTrue(TestSupport.screenShows(order, "您没有使用任何优惠"));
            assertTrue(TestSupport.screenShows(order, "￥229.0"));
        }
        // a discount coupon typed by hand
        typeCoupon(order, "ZHE80");
        // ZHE80 is a coupon for 80% of the price: 229 × 0.8 = 183.2, and the same figure must
        // become the order's amount.
        TestSupport.waitUntil("the discount", () -> TestSupport.screenShows(order, "￥183.2"));
        order.findViewById(R.id.order_submit_btn).performClick();
        nextStarted("PayWaySelectActivity");
        assertEquals(183.2, lastOrder().get("amount").getAsDouble(), 0);
    }

    /**
     * Course 2 carries its own limited-time discount of 8.5, meaning 85% of its price, which is
     * chosen without any user action. The reduced 177.65 goes to the pay screen as orderPrice, and
     * the discount's name is stored as the order's couponName.
     */
    @Test
    public void aCoursesOwnDiscountIsPreselectedAndCharged() {
        Activity order = openOrder("13800000001", 2, "北京市海淀区学院路1号");
        assertTrue(TestSupport.screenShows(order, "您当前使用的是：8.5折的限时折扣"));
        assertTrue(TestSupport.screenShows(order, "￥177.65"));
        order.findViewById(R.id.order_submit_btn).performClick();
        assertEquals(177.65, nextStarted("PayWaySelectActivity").getDoubleExtra("orderPrice", 0), 0);
        assertEquals("限时折扣", lastOrder().get("couponName").getAsString());
    }

    /**
     * With no saved address the order screen refuses to submit and sends no createOrder request.
     * The address is then filled in through the profile editor that the screen opens. The order's
     * post info carries the toolkit as its content and, as the receiver, the address followed by
     * the name in brackets.
     */
    @Test
    public void theAddressIsSetFromTheOrderScreenBeforeOrdering() {
        Activity order = openOrder("13800000001", 4, "");
        assertTrue(TestSupport.screenShows(order, "请设置学习工具包收件信息"));
        order.findViewById(R.id.order_submit_btn).performClick();
        assertEquals("请先填写学习工具包收货地址", ShadowToast.getTextOfLatestToast());
        // The request log is checked rather than the orders array, so even a request the server
        // rejected would fail this test.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("Order/createOrder")));

        order.findViewById(R.id.profile_address_detail).performClick();
        Intent edit = nextStarted("ProfileActivity");
        // The tagId extra tells ProfileActivity which editor to show; "address" opens the postal
        // form.
        assertEquals("address", edit.getStringExtra("tagId"));
        Activity editor = start(edit);
        assertTrue(TestSupport.screenShows(editor, "收货地址"));
        ((TextView) editor.findViewById(R.id.profile_info_post_name)).setText("王小明");
        ((TextView) editor.findViewById(R.id.profile_info_post_address)).setText("上海市徐汇区漕溪路2号");
        ((TextView) editor.findViewById(R.id.profile_info_post_email)).setText("xiaoming@example.com");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        TestSupport.waitUntil("the saved address", editor::isFinishing);
        // Activities built separately do not pass results to each other, so the editor's result
        // code is handed to the order screen, which then shows the new receiver.
        shadowOf(order).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertTrue(TestSupport.screenShows(order, "收件人:王小明"));
        assertTrue(TestSupport.screenShows(order, "收货地址:上海市徐汇区漕溪路2号"));

        order.findViewById(R.id.order_submit_btn).performClick();
        nextStarted("PayWaySelectActivity");
        assertEquals("学习工具包", lastOrder().getAsJsonArray("postInfos").get(0).getAsJsonObject().get("postContent").getAsString());
        assertEquals("上海市徐汇区漕溪路2号(王小明)", lastOrder().getAsJsonArray("postInfos").get(0).getAsJsonObject().get("receiverInfo").getAsString());
    }

    /**
     * Series 1 is shown with a series reduction of 128, leaving 499. The series is bought through
     * the same pay path as a course, and membership appears only after wechatPaid, not on the pay
     * click. The paid answer's result screen reports the series as bought, and user 2 then belongs
     * to courses 1, 2 and 3.
     */
    @Test
    public void aPaidSeriesMakesTheBuyerAMemberOfEachCourse() {
        withAddress("13800000002", "上海市徐汇区漕溪路2号");
        Activity order = openSeriesOrder("13800000002", 1);
        assertTrue(TestSupport.screenShows(order, "少儿商业系列"));
        assertTrue(TestSupport.screenShows(order, "您当前使用的是：立减128元的系列优惠"));
        assertTrue(TestSupport.screenShows(order, "￥499.0"));
        order.findViewById(R.id.order_submit_btn).performClick();
        Activity pay = start(nextStarted("PayWaySelectActivity"));
        assertEquals(499, lastOrder().get("amount").getAsDouble(), 0);
        pay.findViewById(R.id.pay_now_btn).performClick();
        Intent answer = nextStarted("WXPayEntryActivity");
        assertFalse(isMember(2, 1));

        assertTrue(OrderApi.wechatPaid(server, lastOrder().get("sn").getAsString()));
        Activity result = start(new Intent(answer).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertTrue(TestSupport.screenShows(result, "恭喜您，已成功购买系列!"));
        assertTrue(isMember(2, 1) && isMember(2, 2) && isMember(2, 3));
    }

    /**
     * Series 1's price is overwritten on the server before its screen loads. The payable field
     * must show 627 without decimals, and the createOrder request must carry shouldPayMoney=627.0,
     * which is 499 + 128.
     */
    @Test
    public void aSeriesWithoutReductionShowsAndSendsItsFullPrice() {
        withAddress("13800000002", "上海市徐汇区漕溪路2号");
        // Writes straight into the server's combo record, the same way withAddress edits a user.
        ApiServer.find(server.array("course", "combos"), "id", 1).addProperty("price", 627);
        Activity order = openSeriesOrder("13800000002", 1);
        assertEquals("￥627", ((TextView) order.findViewById(R.id.checkout_should_pay_price)).getText().toString());
        order.findViewById(R.id.order_submit_btn).performClick();
        nextStarted("PayWaySelectActivity");
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("Order/createOrder ") && l.contains("shouldPayMoney=627.0")));
    }

    /** The order screen of the series that the course's page offers, as the user reaches it. */
    private Activity openSeriesOrder(String mobile, int courseId) {
        // Follows the course page's series link, waits for the series page's buy button to load,
        // then ends on the same order screen that single courses use.
        Activity page = openCourse(mobile, courseId);
        TestSupport.clickText(page, "购买系列课程");
        Activity series = start(nextStarted("FragmentPageActivity"));
        TestSupport.waitUntil("the series", () -> TestSupport.screenShows(series, "立即购买"));
        TestSupport.clickText(series, "立即购买");
        return start(nextStarted("PayOrderCreateActivity"));
    }

    /**
     * Course 22 is free: no discount row is shown, submitting finishes the screen without queuing
     * any payment activity, and user 1 joins the course directly.
     */
    @Test
    public void aFreeCourseIsJoinedWithoutPayment() {
        Activity order = openOrder("13800000001", 22, "北京市海淀区学院路1号");
        assertEquals(View.GONE, order.findViewById(R.id.discount_info).getVisibility());
        order.findViewById(R.id.order_submit_btn).performClick();
        TestSupport.waitUntil("the join", order::isFinishing);
        // getNextStartedActivity returns null when nothing was queued, which proves that no pay
        // screen was opened.
        assertNull(shadowOf(order.getApplication()).getNextStartedActivity());
        assertTrue(isMember(1, 22));
    }

    /**
     * User 1's unpaid tab lists two orders in this order, with the original price shown; the paid
     * order is on the other tab. Cancelling asks for a confirmation that names the course, then
     * removes the row and marks order 2 cancelled on the server.
     */
    @Test
    public void cancellingAnUnpaidOrderRemovesIt() {
        Activity orders = openMine("13800000001", R.id.mine_orders);
        View unpaid = waitForRows(orders, MyUnpaidOrdersFragment.class, 2);
        // the closed and the cancelled orders are not listed; the paid one is on its own tab
        assertEquals(List.of("科学探索实验室", "数学思维进阶"), titles(unpaid));
        assertTrue(TestSupport.visibleTexts(unpaid).contains("原价：￥239"));
        assertEquals(List.of("少儿商业启蒙"), titles(waitForRows(orders, MyPaidOrdersFragment.class, 1)));

        item(unpaid, "数学思维进阶").findViewById(R.id.unpaid_order_item_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消数学思维进阶的订单？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // titles skips rows whose adapter position is gone, so the count drops to 1 as soon as the
        // removal starts, even while the row is still animating out.
        TestSupport.waitUntil("the cancel", () -> titles(unpaid).size() == 1);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", ApiServer.find(server.array("order", "orders"), "id", 2).get("status").getAsString());
    }

    /**
     * User 2's unpaid list first shows ten rows. Loading more returns true and brings the list to
     * twelve, and a further load-more call returns false because no rows remain.
     */
    @Test
    public void unpaidOrdersLoadTenAtATime() {
        Activity orders = openMine("13800000002", R.id.mine_orders);
        waitForRows(orders, MyUnpaidOrdersFragment.class, 10);
        MyUnpaidOrdersFragment unpaid = fragment(orders, MyUnpaidOrdersFragment.class);
        assertTrue(unpaid.onBGARefreshLayoutBeginLoadingMore(null));
        waitForRows(orders, MyUnpaidOrdersFragment.class, 12);
        assertFalse(unpaid.onBGARefreshLayoutBeginLoadingMore(null));
    }

    /**
     * Each of the four order adapters must report two inserted rows when two items are added, so
     * that its RecyclerView shows them.
     */
    @Test
    public void theOrderListsAnnounceEveryRowTheyAdd() {
        assertEquals(2, announced(new OrderCourseGridAdapter(home, home, R.layout.pay_order_submit_course_item), new Course()));
        assertEquals(2, announced(new OrderComboBatchGridAdapter(home, home, R.layout.pay_order_submit_combo_item), new ComboBatch()));
        assertEquals(2, announced(new OrderPreferentialGridAdapter(home, R.layout.preferential_item), new Preferentials()));
        assertEquals(2, announced(new PaidOrderGridAdapter(home, R.layout.paid_order_grid_item), new OrderDetailResult()));
    }

    /** The rows the adapter tells its list of as inserted when two items are added. */
    private static <T> int announced(RecyclerViewListBaseAdapter<T, ?> adapter, T item) {
        // A one-element array holds the count because the anonymous observer can only capture
        // effectively final locals.
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // The same item is added twice; only the number of inserted rows is checked.
        adapter.addItems(Arrays.asList(item, item));
        return inserted[0];
    }

    /**
     * The unpaid order opened from the list shows 219 and a countdown line. Paying through WeChat
     * returns the unpaid answer, so the detail shows unpaid and no membership exists. After
     * wechatPaid, a code-0 answer shows success with the order number, marks NEW20 used and
     * reloads both order lists.
     */
    @Test
    public void payingAnUnpaidOrderComesBackUnpaidUntilWeChatTellsTheServer() {
        Activity orders = openMine("13800000001", R.id.mine_orders);
        View unpaid = waitForRows(orders, MyUnpaidOrdersFragment.class, 2);
        item(unpaid, "科学探索实验室").findViewById(R.id.unpaid_order_item_confirm).performClick();
        UnpaidOrderDetailActivity detail = (UnpaidOrderDetailActivity) start(nextStarted("UnpaidOrderDetailActivity"));
        assertTrue(TestSupport.screenShows(detail, "￥219"));
        TestSupport.waitUntil("the countdown", () -> ((TextView) detail.findViewById(R.id.unpaid_order_submit_countdown))
                .getText().toString().startsWith("订单将于"));

        detail.findViewById(R.id.unpaid_order_submit_order_submit).performClick();
        Intent answer = nextStarted("WXPayEntryActivity");
        // The result screen for an unpaid answer finishes at once.
        assertTrue(start(answer).isFinishing());
        assertTrue(TestSupport.screenShows(detail, "未支付"));
        assertFalse(isMember(1, 5));

        // only a test can make WeChat answer paid, and tell the server as WeChat's server would
        assertTrue(OrderApi.wechatPaid(server, "2026121600003"));
        Intent paid = new Intent(answer).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        Activity result = start(paid);
        assertTrue(TestSupport.screenShows(result, "恭喜您，已成功购买课程!"));
        assertTrue(TestSupport.screenShows(result, "订单编号：2026121600003"));
        // Leaving the result screen by its choose-course button opens the main tab screen.
        result.findViewById(R.id.pay_choose_course).performClick();
        nextStarted("IndexTabActivity");
        assertTrue(TestSupport.screenShows(detail, "支付成功"));
        assertTrue(isMember(1, 5));
        assertEquals("used", ApiServer.find(server.array("order", "coupons"), "code", "NEW20").get("status").getAsString());
        // the lists reload on the payment
        TestSupport.waitUntil("the paid list", () -> titles(fragment(orders, MyPaidOrdersFragment.class).getView()).size() == 2);
        assertEquals(List.of("数学思维进阶"), titles(unpaid));
    }

    /**
     * The paid order's detail lists the course, the coupon's name, the saving of 20, the price of
     * 179 and the deliveries. A delivery's carrier stays hidden until its row is tapped, and a
     * second tap folds it again. An unsent delivery shows no carrier line.
     */
    @Test
    public void aPaidOrderShowsItsSavingsAndDeliveries() {
        Activity orders = openMine("13800000001", R.id.mine_orders);
        View paid = waitForRows(orders, MyPaidOrdersFragment.class, 1);
        item(paid, "少儿商业启蒙").performClick();
        Activity detail = start(nextStarted("PaidOrderDetailActivity"));
        TestSupport.waitUntil("the deliveries", () -> TestSupport.screenShows(detail, "结课证书"));
        // Texts are collected from the whole decor view, so text anywhere in the window counts.
        List<String> texts = TestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("少儿商业启蒙", "立减20元券", "20", "￥179", "学习工具包")));
        assertFalse(texts.contains("顺丰速运"));

        TestSupport.clickText(detail, "学习工具包");
        TestSupport.waitUntil("the delivery", () -> TestSupport.screenShows(detail, "顺丰速运"));
        assertTrue(TestSupport.screenShows(detail, "已发货"));
        TestSupport.clickText(detail, "学习工具包");
        TestSupport.waitUntil("the folded delivery", () -> !TestSupport.screenShows(detail, "顺丰速运"));
        TestSupport.clickText(detail, "结课证书");
        TestSupport.waitUntil("the unsent delivery", () -> TestSupport.screenShows(detail, "未发货"));
        assertFalse(TestSupport.screenShows(detail, "服务商："));
    }

    /**
     * The coupons screen shows a count for each status: 3 unused, 1 used and 1 expired. Only
     * unused coupons offer the use button, and that button opens the main tab screen with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Test
    public void couponsAreListedByStatusWithTheirCounts() {
        Activity coupons = openMine("13800000001", R.id.mine_coupons);
        TestSupport.waitUntil("the counts", () -> TestSupport.screenShows(coupons, "未使用(3)")
                && TestSupport.screenShows(coupons, "已使用(1)") && TestSupport.screenShows(coupons, "已过期(1)"));
        TestSupport.waitUntil("the unused coupons", () -> TestSupport.screenShows(coupons, "兑换码：NEW20"));
        // only an unused coupon can be used
        assertTrue(TestSupport.visibleTexts(item(coupons.getWindow().getDecorView(), "兑换码：NEW20")).contains("立即使用"));
        assertFalse(TestSupport.visibleTexts(item(coupons.getWindow().getDecorView(), "兑换码：OLD30")).contains("立即使用"));
        TestSupport.clickText(coupons, "立即使用");
        Intent index = nextStarted("IndexTabActivity");
        assertTrue((index.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- the way the app gets there ----

    /** Logs in (with that address saved), opens the course page and taps its buy button. */
    private Activity openOrder(String mobile, int courseId, String address) {
        withAddress(mobile, address);
        Activity page = openCourse(mobile, courseId);
        page.findViewById(R.id.course_pay_btn).performClick();
        return start(nextStarted("PayOrderCreateActivity"));
    }

    /** The user's shipping address as saved before (My/settingProfile). */
    private void withAddress(String mobile, String address) {
        JsonObject user = ApiServer.find(server.array("account", "users"), "mobile", mobile);
        // varcharField1 holds the receiver's name and varcharField2 the address, the same fields
        // the profile's address editor saves; an empty address also clears the name, which gives
        // the no-address state.
        user.addProperty("varcharField1", address.isEmpty() ? "" : "王小明");
        user.addProperty("varcharField2", address);
    }

    private Activity openCourse(String mobile, int courseId) {
        TestSupport.login(home, mobile, "123456");
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        // Opens the course page through the app's plugin engine, with the courseId in a bundle,
        // the way the app itself does.
        home.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", home, bundle);
        Activity page = start(nextStarted("CoursePaperActivity"));
        // The title is filled in only once the course details arrive, so a non-empty title marks
        // the page as loaded.
        TestSupport.waitUntil("course " + courseId, () -> ((TextView) page.findViewById(R.id.course_title)).length() > 0);
        return page;
    }

    /** Logs in and taps the button of the Mine tab (from the drawer). */
    private Activity openMine(String mobile, int button) {
        TestSupport.login(home, mobile, "123456");
        ListView menu = home.findViewById(R.id.id_left_menu_container).findViewById(android.R.id.list);
        // Position 3 of the drawer's list opens the Mine tab; the item's view, position and id are
        // passed as a real tap would pass them.
        menu.performItemClick(menu.getChildAt(3), 3, menu.getItemIdAtPosition(3));
        // Runs the queued main-thread work so that the Mine tab is in place before its button is
        // looked up.
        ShadowLooper.idleMainLooper();
        home.findViewById(button).performClick();
        // Both Mine buttons used in these tests open a FragmentPageActivity that hosts the chosen
        // page.
        return start(nextStarted("FragmentPageActivity"));
    }

    /** Ticks the coupons entry and closes its popup with the coupon of the code picked. */
    private void pickCoupon(Activity order, String code) {
        View popup = couponsPopup(order).getContentView();
        // Clicking the code's text selects that coupon row; the popup's select button then applies
        // the selection and closes the popup.
        TestSupport.clickText(popup, code);
        popup.findViewById(R.id.select_code_btn).performClick();
    }

    /** Ticks the coupons entry and closes its popup with the code typed into its input row. */
    private void typeCoupon(Activity order, String code) {
        View popup = couponsPopup(order).getContentView();
        RecyclerView list = popup.findViewById(R.id.coupon_list);
        // The input row is the last child of the coupon list, after the coupons on offer.
        View input = list.getChildAt(list.getChildCount() - 1);
        // The row is clicked first so that it becomes the selected choice before its code is
        // typed.
        input.performClick();
        ((TextView) input.findViewById(R.id.coupon_input_item_code)).setText(code);
        popup.findViewById(R.id.select_code_btn).performClick();
    }

    private PopupWindow couponsPopup(Activity order) {
        TestSupport.clickText(order, "优惠券");
        // The shadow application records the most recent popup window shown, which here is the
        // coupons popup just opened.
        PopupWindow popup = shadowOf(order.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The coupon rows load after the popup appears, so this waits for at least one row.
        TestSupport.waitUntil("the coupons", () -> ((RecyclerView) popup.getContentView().findViewById(R.id.coupon_list)).getChildCount() > 0);
        return popup;
    }

    private List<String> couponCodes(Activity order) {
        PopupWindow popup = couponsPopup(order);
        List<String> texts = TestSupport.visibleTexts(popup.getContentView());
        // Dismissing the popup and idling the looper close it before returning, so a later
        // couponsPopup call opens a new one.
        popup.dismiss();
        ShadowLooper.idleMainLooper();
        return texts;
    }

    private JsonObject lastOrder() {
        // Waits until the orders array holds more than 17 entries, then returns the last one; the
        // wait keeps this in step with the app's asynchronous createOrder request.
        TestSupport.waitUntil("the new order", () -> server.array("order", "orders").size() > 17);
        return server.array("order", "orders").get(server.array("order", "orders").size() - 1).getAsJsonObject();
    }

    private boolean isMember(int userId, int courseId) {
        // Searches the server's course members for the given userId and courseId pair; a duplicate
        // entry still counts as one membership.
        for (JsonElement e : server.array("course", "members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsInt() == userId && m.get("courseId").getAsInt() == courseId) {
                return true;
            }
        }
        return false;
    }

    private Intent nextStarted(String activity) {
        TestSupport.waitUntil("the start of " + activity, () -> {
            // peek leaves the intent queued while waiting, so a different activity at the head of
            // the queue makes the wait time out instead of being taken silently.
            Intent next = shadowOf(home.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("." + activity);
        });
        // getNextStartedActivity then removes the matched intent, so the next lookup sees the one
        // after it.
        return shadowOf(home.getApplication()).getNextStartedActivity();
    }

    private static Activity start(Intent intent) {
        try {
            // The activity class is loaded by the name in the intent's component, so no test needs
            // a compile-time reference to each screen.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // as a real launch would.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The tab of the type: a page of the orders fragment. */
    private static <F extends Fragment> F fragment(Activity page, Class<F> type) {
        // The Mine page hosts one fragment in fragment_page_container, and the order tabs are that
        // fragment's children, so the search goes one level down.
        Fragment orders = ((ActionBarBaseActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragment_page_container);
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Returns null while the tab fragment has not been added yet; waitForRows treats that as
        // not ready.
        return null;
    }

    /** The tab's page once it shows that many orders. */
    private static View waitForRows(Activity page, Class<? extends Fragment> tab, int rows) {
        // The count must equal rows exactly, so asking for fewer rows than the list settles on
        // times out.
        TestSupport.waitUntil(rows + " orders", () -> fragment(page, tab) != null && fragment(page, tab).getView() != null
                && ((RecyclerView) fragment(page, tab).getView().findViewById(R.id.my_orders_content)).getAdapter().getItemCount() == rows);
        return fragment(page, tab).getView();
    }

    /** The titles of the rows the tab's list shows (not those being removed). */
    private static List<String> titles(View tab) {
        RecyclerView list = tab.findViewById(R.id.my_orders_content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row being removed keeps its view during the animation but loses its adapter
            // position (NO_POSITION), so it is left out.
            if (list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The first visible text of a row is taken as its title.
                titles.add(TestSupport.visibleTexts(list.getChildAt(i)).get(0));
            }
        }
        return titles;
    }

    /** The row of a list under root that shows the text. */
    private static View item(View root, String text) {
        View view = TestSupport.findText(root, text);
        assertNotNull("no " + text, view);
        // Climbs up from the text's view until its parent is a RecyclerView, at which point the
        // view is the row itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
