package com._65.sdk;

import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.OtherUtil;
import com._65.sdk.utils.ParamsUtil;
import com._65.sdk.utils.ReqTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import standin.GameActivity;
import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FrameworkTest extends SdkTestBase {

    @Test
    public void initCreatesThePluginsAndHandsTheGamesCallsToThem() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(screen.describe().contains("用户协议与隐私政策"));
        screen.press("同意");
        await(() -> game.results.contains("1 init success"));

        _65SDK.getInstance().login();
        assertTrue(screen.describe().contains("雷电账号登录"));
        _65SDK.getInstance().exit();
        assertTrue(screen.describe().contains("确定要退出游戏吗？"));
    }

    @Test
    public void theLoginDelegateReportsFailureForARefusedCheckAndForNoReply() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        String loginUrl = _65SDK.getInstance().getSDKParams().getString("loginUrl");
        new ReqTask<Void, Integer>(new AsynTaskDelegateBase(), ParamsUtil.loginMap("{\"uid\":\"10000\",\"token\":\"forged\"}"), loginUrl).execute();
        await(() -> game.results.size() == 1);
        new ReqTask<Void, Integer>(new AsynTaskDelegateBase(), new HashMap<>(), "http://127.0.0.1:1/none").execute();
        await(() -> game.results.size() == 2);
        assertEquals("5 登录失败", game.results.get(0));
        assertEquals("5 登录失败", game.results.get(1));
    }

    @Test
    public void isChineseFindsHanCharactersOnly() {
        assertTrue(OtherUtil.isChinese("雷电一服"));
        assertTrue(OtherUtil.isChinese("S1雷电"));
        assertFalse(OtherUtil.isChinese("Server 1"));
        assertFalse(OtherUtil.isChinese(null));
    }
}
