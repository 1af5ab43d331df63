/*
 * Exercises AccountMgr's AccountApi-backed queries against the account server stub: keep-alive,
 * VIP and LD bit data, gifts, bespeaks, activity details, funnel reports, messages and strategies.
 * Each test starts from a fresh SDK init and adds a logged-in user where it needs one, and several
 * calls are first made logged out to show they answer null or stay unanswered. value() turns a
 * RequestCallback call into a blocking read of its result, and the later assertions check which
 * results the manager caches and for how long.
 */
package com.ld.sdk.account.api;

import com.changzhi.net.NetGatewayInfo;
import com.ld.sdk.account.api.result.CouponResultInfo;
import com.ld.sdk.account.api.result.DetailsResult;
import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.PackageResultInfo.DataBean.ReceivedlistBean;
import com.ld.sdk.account.api.result.StrategyBean;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.AccountMsgInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.entry.info.UserBirthdayInfo;
import com.ld.sdk.account.entry.info.VipInfo;
import com.ld.sdk.account.listener.RequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

import standin.AccountServerStub;
import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * AccountMgr's calls through AccountApi to the account server stand-in.
 */
public class AccountApiTest extends SdkTestBase {
    private AccountMgr mgr;

    @Before
    public void initSdk() {
        init(RuntimeEnvironment.getApplication());
        mgr = AccountMgr.getInstance();
    }

    /**
     * Passes got::value as the callback, waits for it and casts the stored value to the caller's
     * type; the cast is unchecked, so a mismatch fails where the result is used.
     */
    private <T> T value(Consumer<RequestCallback<T>> call) {
        Got got = new Got();
        call.accept(got::value);
        @SuppressWarnings("unchecked") T value = (T) await(got).value;
        return value;
    }

    /**
     * Pulls one id out so received lists can be compared as plain List<Integer>.
     */
    private int ids(List<ReceivedlistBean> list, int index) {
        return list.get(index).id;
    }

    @Test
    public void keepAliveAndTheRegisterAndLoginReports() {
        Got got = new Got();
        // Before any login the keep-alive callback is not answered; settle gives it 200 ms to
        // prove that, and got is reused for the next call.
        mgr.startKeepAlive(got::value);
        screen.settle(200, null);
        assertFalse(got.done);

        Session session = newUser();
        // Once a user exists the same call answers with gateway info whose port is the stub's.
        mgr.startKeepAlive(got::value);
        assertEquals(AccountServerStub.PORT, ((NetGatewayInfo) await(got).value).port);
        assertEquals(1000, login("account", session.userName, "secret1", null).code);
        // Reports arrive asynchronously, so the test waits for the login one; the register report
        // must appear exactly once even though the user both registered and logged in.
        await(() -> server.getReports().contains("LOGIN:" + session.sessionId));
        assertEquals(1, server.getReports().stream().filter(r -> r.equals("REGISTER:" + session.sessionId)).count());
    }

    @Test
    public void vipLdBitStoreGameLdqAndCoupons() throws Exception {
        // Logged out, getVipInfo answers null rather than failing.
        VipInfo none = value(c -> mgr.getVipInfo(c::callback));
        assertNull(none);
        newUser();
        VipInfo vip = value(c -> mgr.getVipInfo(c::callback));
        assertEquals(0, vip.vipLevel);
        Got ldBit = new Got();
        // Only code and num are kept; num lands in desc, so the LD bit count is compared as the
        // string "100".
        mgr.getLdBitNum((code, msg, num, score, status, discount, charge) -> ldBit.set(code, num));
        assertEquals("100", await(ldBit).desc);
        GameInfoBean game = value(c -> mgr.getGiftData(0, c::callback));
        assertEquals(9001, game.gameId);
        assertNull(value(c -> mgr.getGiftData(1, c::callback)));
        LDQInfoResult ldq = value(mgr::getLDQVersionInfo);
        assertEquals("9.0.0", ldq.data.version);
        CouponResultInfo mine = value(c -> mgr.getMyCoupon(c::callback));
        CouponResultInfo notify = value(c -> mgr.getNotifyCoupon(c::callback));
        assertEquals(0, mine.total);
        assertTrue(notify.coupons.isEmpty());

        // with auto-init, the store game is unknown until the init reply comes
        restartProcess();
        InitInfo auto = initInfo();
        auto.isAutoInit = true;
        // The init listener is ignored and getGiftData is called at once, so it runs before the
        // init reply and must answer null.
        AccountMgr.getInstance().init(RuntimeEnvironment.getApplication(), auto, (code, desc) -> { });
        assertNull(value(c -> AccountMgr.getInstance().getGiftData(0, c::callback)));
    }

    @Test
    public void bespeakIsKeptAfterItSucceeds() {
        newUser();
        // the login's own bespeak request answers first, as it does before a person can press
        screen.settle(300, null);
        // onBespeak takes the id as a string and isBespeak as an int; after success both refer to
        // the same entry.
        assertFalse(mgr.isBespeak(7));
        Got got = new Got();
        mgr.onBespeak("7", got::set);
        assertEquals("预约成功", await(got).desc);
        assertTrue(mgr.isBespeak(7));
        Got info = new Got();
        // The three-argument listener stores the list in value, which holds the bespoken ids as
        // strings.
        mgr.getUserBespeakInfo((code, msg, list) -> info.set(code, msg, list));
        assertEquals(List.of("7"), await(info).value);
    }

    @Test
    public void giftsAreReceivedWithOwnGameGiftsFirst() {
        newUser();
        List<ReceivedlistBean> unreceived = value(c -> mgr.getPackageData(c::callback));
        // The stub offers three gifts; they are taken in the order 2, 1, 3 for game 9001 and
        // server s1, each answering 200.
        assertEquals(3, unreceived.size());
        for (String id : new String[]{"2", "1", "3"}) {
            Got got = new Got();
            mgr.receivePackageCode(id, "9001", "s1", got::set);
            assertEquals(200, await(got).code);
        }
        Got again = new Got();
        mgr.receivePackageCode("2", "9001", "s1", again::set);
        assertEquals("礼包已领取", await(again).desc);

        List<ReceivedlistBean> received = value(c -> mgr.getNewMyPackage(c::callback));
        // The received list comes back as 3, 1, 2, not in the order the gifts were taken.
        assertEquals(List.of(3, 1, 2), List.of(ids(received, 0), ids(received, 1), ids(received, 2)));
        assertTrue(mgr.isReceivePackage(1));
        // querGiftCode looks up by string id the code cached from getNewMyPackage.
        assertEquals(received.get(1).packageCode, mgr.querGiftCode("1"));
        // addReceivePackage adds a local entry that querGiftCode finds, while getMyPackage still
        // returns the same cached list object.
        mgr.addReceivePackage(9, "其他", "CODE9", "desc");
        assertSame(received, value(c -> mgr.getMyPackage(c::callback)));
        assertEquals("CODE9", mgr.querGiftCode("9"));
    }

    @Test
    public void parallelActiveDetailsShareOneRequest() {
        Got none = new Got();
        mgr.getActiveDetails(none::value);
        assertNull(await(none).value);
        newUser();
        Got first = new Got();
        Got second = new Got();
        // Both calls are made before either reply, so the second joins the first's request and
        // both get one object.
        mgr.getActiveDetails(first::value);
        mgr.getActiveDetails(second::value);
        await(() -> first.done && second.done);
        assertSame(first.value, second.value);
        assertEquals("100", ((DetailsResult) first.value).data.ldbitnum);
        Got third = new Got();
        // Once the shared request has finished, a new call makes a new request and gets another
        // object, so details are not cached.
        mgr.getActiveDetails(third::value);
        assertTrue(await(third).value != first.value);
    }

    @Test
    public void funnelBirthdayAndNotifyMessages() {
        newUser();
        Got funnel = new Got();
        // The funnel callback's desc carries the raw JSON body, checked for a zero code, and the
        // stub records event and page as one report.
        mgr.onFunnel("open", "login view", funnel::set);
        assertTrue(await(funnel).desc.contains("\"code\":0"));
        assertTrue(server.getReports().contains("FUNNEL open:login view"));

        AccountInfo card = new AccountInfo();
        card.card = "11010519491231002X";
        card.realName = "张三";
        Got verified = new Got();
        mgr.verifyIdCard(card, verified::set);
        // Verification must finish before the birthday is read, since the expected birthday comes
        // from the verified card.
        await(verified);
        UserBirthdayInfo birthday = value(c -> mgr.getBirthday(c::callback));
        assertEquals("1231", birthday.birthday);
        List<AccountMsgInfo> notify = value(c -> mgr.getNotifyMsg(c::callback));
        assertEquals(1, notify.size());
    }

    @Test
    public void messagesDropTypeFourAndAreCachedWhileNotEmpty() {
        newUser();
        // Only one message comes back, of type 1.
        List<AccountMsgInfo> messages = value(c -> mgr.getMsgList(c::callback));
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).msgType);
        // A non-empty list is cached: the second call returns the same object.
        assertSame(messages, value(c -> mgr.getMsgList(c::callback)));
        // another account, whose uid is part of this one's, does not get its cache
        Got other = new Got();
        // substring(1) drops the first character, e.g. "12345" becomes "2345"; after
        // setLoginResult that uid is current and its message list answers null.
        mgr.setLoginResult("{\"code\":200,\"data\":{\"uid\":\"" + mgr.getUserId().substring(1) + "\",\"username\":\"other\"}}", other::set);
        assertEquals(1000, await(other).code);
        assertNull(value(c -> mgr.getMsgList(c::callback)));
        // After logout the list answers null, so the cache does not outlive the session.
        mgr.logoutPage(2);
        assertNull(value(c -> mgr.getMsgList(c::callback)));
    }

    @Test
    public void strategiesAreCachedOnlyWhenNotEmpty() {
        // With no strategies the list is empty, not null, and that empty result is not cached, as
        // the next call sees the added one.
        List<StrategyBean.StrategyListBean> empty = value(c -> mgr.getStrategyList(c::callback));
        assertTrue(empty.isEmpty());
        server.addStrategy("2001", "新手攻略");
        List<StrategyBean.StrategyListBean> strategies = value(c -> mgr.getStrategyList(c::callback));
        assertEquals("新手攻略", strategies.get(0).title);
        server.addStrategy("2001", "进阶攻略");
        // A strategy added after a non-empty result is not seen: the cached list object comes
        // back.
        assertSame(strategies, value(c -> mgr.getStrategyList(c::callback)));
    }
}
