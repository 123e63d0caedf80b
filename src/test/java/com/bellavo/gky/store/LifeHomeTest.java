/*
 * Tests the Life tab and the store home screens reached from it against a stub campus server under
 * Robolectric. The screens covered are the takeaway home, the fair home, the recommended-goods
 * list and the hot-shop list. Tests tap texts or grid cells and then read the intent of the next
 * started activity, checking the target class and extras. Several tests swap a stub response with
 * server.put before a screen loads or refreshes, to cover empty, failed and larger data. Screen
 * text is matched against texts(...), the visible texts joined by "|" in order. This also checks
 * that adjacent items appear in the expected order.
 */
package com.bellavo.gky.store;

import static com.bellavo.gky.store.StoreScreens.click;
import static com.bellavo.gky.store.StoreScreens.next;
import static com.bellavo.gky.store.StoreScreens.tapRow;
import static com.bellavo.gky.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset_unlinkage.UnLinkageHomepageActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyListActivity;
import com.bellavo.gky.store.mall.FairHomeActivity;
import com.bellavo.gky.store.mall.GoodsRecommendMoreActivity;
import com.bellavo.gky.store.mall.TakeawayHomeActivity;
import com.bellavo.gky.store.mall.view.LifeCustomView;
import com.model.SharedPreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** J1-J5: the Life tab, the takeaway and fair homes, all recommended goods, hot shops by category. */
@RunWith(RobolectricTestRunner.class)
public class LifeHomeTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // No login is done here. Each test starts only the stub server, and tearDown stops it.
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The homepage with config.shop_open 1 (settings/get) has the Life tab third; tapping it loads mallHome/home. */
    private UnLinkageHomepageActivity openLifeTab() throws Exception {
        // The setting must be saved before the homepage is built, because the tab bar is set up
        // from it when the activity is created. Without shop_open 1 there is no 生活 tab to click.
        SharedPreferenceHandler.saveSetting(RuntimeEnvironment.getApplication(), "{\"config\":{\"shop_open\":1}}");
        UnLinkageHomepageActivity home = Robolectric.buildActivity(UnLinkageHomepageActivity.class).setup().get();
        click(home, "生活");
        CampusTestSupport.waitForRequest(server, "mallHome/home");
        return home;
    }

    @Test
    public void lifeTabShowsItsSectionsAndLeadsToTheStore() throws Exception {
        UnLinkageHomepageActivity home = openLifeTab();
        String texts = texts(home);
        // Entries with "|" check that several texts sit next to each other in that order, not just
        // that each one appears.
        for (String shown : new String[] {"外卖点餐", "便利购", "学生创业", "全部商铺", "热门店铺|更多|一食堂小炒|麦香面包坊",
                "人气推荐", "黄焖鸡米饭", "校园理发洗剪吹", "特色文化", "校徽帆布袋", "附近商店"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // After the Life tab loads, the stored cart count reads 2.
        assertEquals(2, SharedPreferenceHandler.getShopcarNum(home));

        // the entrance grid: takeaway, group buying, the fair, all shops
        GridView entrances = (GridView) CampusTestSupport.findText(home.getWindow().getDecorView(), "外卖点餐").getParent().getParent();
        String[] cells = {"外卖点餐", "便利购", "学生创业", "全部商铺"};
        // The screens array is matched to cells by index, so both arrays must keep the same length
        // and order.
        Class<?>[] screens = {TakeawayHomeActivity.class, GroupBuyListActivity.class, FairHomeActivity.class, StoreCategoryActivity.class};
        for (int i = 0; i < cells.length; i++) {
            tapRow(entrances, cells[i]);
            assertEquals(screens[i].getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
        }

        click(home, "麦香面包坊");
        Intent shop = CampusTestSupport.nextStarted();
        assertEquals(StorePersonActivity.class.getName(), shop.getComponent().getClassName());
        // The shop tap passes shopId as a string and advertId as a long. Reading advertId with
        // getStringExtra would not find it.
        assertEquals("102", shop.getStringExtra("shopId"));
        assertEquals(602, shop.getLongExtra("advertId", 0));

        click(home, "番茄牛腩饭");
        Intent goods = CampusTestSupport.nextStarted();
        assertEquals(StoreGoodsMoreDetailsActivity.class.getName(), goods.getComponent().getClassName());
        // The goods tap passes the goods' id, 2002, under the shopId extra.
        assertEquals("2002", goods.getStringExtra("shopId"));
    }

    @Test
    public void recommendedGoodsMoreListsThemAndOpensOne() throws Exception {
        UnLinkageHomepageActivity home = openLifeTab();
        View popular = CampusTestSupport.findText(home.getWindow().getDecorView(), "人气推荐");
        // The search for 更多 is limited to the 人气推荐 header's parent, because other sections have
        // their own 更多 text.
        click((View) popular.getParent(), "更多");
        GoodsRecommendMoreActivity more = next(GoodsRecommendMoreActivity.class);
        CampusTestSupport.waitForRequest(server, "customgoods/goodsList");

        // The popular list is requested with showType 1. The empty-list test below starts the
        // screen with showType 2 directly.
        assertEquals("1", server.lastRequest("customgoods/goodsList").params.get("showType"));
        assertTrue(texts(more), texts(more).startsWith("返回|人气推荐|"));
        assertTrue(texts(more), texts(more).contains("番茄牛腩饭|已售214件|¥16.00"));
        click(more, "香酥鸡排");
        Intent goods = CampusTestSupport.nextStarted();
        assertEquals(StoreGoodsMoreDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2003", goods.getStringExtra("shopId"));
    }

    @Test
    public void recommendedGoodsMoreWithNoGoodsSaysSo() throws Exception {
        // An empty item array makes the screen show a toast and its empty-state view.
        server.put("customgoods/goodsList", "{\"success\":true,\"data\":{\"item\":[]}}");
        GoodsRecommendMoreActivity more = StoreScreens.start(GoodsRecommendMoreActivity.class,
                new Intent().putExtra("title", "特色文化").putExtra("showType", 2));
        CampusTestSupport.waitForRequest(server, "customgoods/goodsList");

        assertEquals("暂无相关商品", StoreScreens.toast());
        assertEquals(View.VISIBLE, more.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void takeawayHomeShowsCategoriesShopsAndGoods() throws Exception {
        TakeawayHomeActivity takeaway = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/foodArea");

        // The takeaway home shows categories first, then hot shops with 更多, then today's best
        // sellers.
        assertTrue(texts(takeaway), texts(takeaway).contains("快餐简餐|面包甜点|热门店铺|更多|一食堂小炒|麦香面包坊|今日热销|更多|黄焖鸡米饭"));
        click(takeaway, "面包甜点");
        StoreHotListActivity hotList = next(StoreHotListActivity.class);
        CampusTestSupport.waitForRequest(server, "ShopAndOrders/getHotShopTypeList");

        // the tapped category's tab is selected and lists its shops
        assertTrue(texts(hotList), texts(hotList).endsWith("快餐简餐|面包甜点|麦香面包坊"));
        click(hotList, "麦香面包坊");
        assertEquals("102", next(StorePersonActivity.class).getIntent().getStringExtra("shopId"));
    }

    @Test
    public void aFailedPullDoesNotFreezeTheTakeawayHome() throws Exception {
        // A failed response shows its message as a toast and leaves the shop list empty.
        server.put("mallHome/foodArea", "{\"success\":false,\"message\":\"服务器繁忙\"}");
        TakeawayHomeActivity takeaway = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/foodArea");
        assertEquals("服务器繁忙", StoreScreens.toast());
        assertFalse(texts(takeaway).contains("一食堂小炒"));

        // The stub's normal response is read back from its data file, with the path relative to
        // the working directory. A pull-to-refresh then loads it.
        server.put("mallHome/foodArea", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/campus-server/data/mallHome/foodArea.json")), "UTF-8"));
        ((com.priledor.PullToRefreshListView) takeaway.findViewById(R.id.pullto_listview)).startRefresh();
        // The wait only ends once the refreshed data is on screen, which shows that the failure
        // did not stop later loads.
        CampusTestSupport.waitFor(() -> texts(takeaway).contains("一食堂小炒"));
        assertTrue(texts(takeaway), texts(takeaway).contains("一食堂小炒"));
    }

    @Test
    public void refreshingTheTakeawayHomeWithMoreGoodsShowsThemAll() throws Exception {
        TakeawayHomeActivity takeaway = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/foodArea");
        // The decor view is laid out at a height of 2400, so enough rows exist for texts(...) to
        // read them.
        StoreScreens.layout(takeaway.getWindow().getDecorView(), 2400);

        String goods = "{\"goodName\":\"香酥鸡排\",\"price\":10.0,\"sales\":98,\"goodId\":\"2003\"}";
        // Three identical goods check that each row is drawn, not just the first.
        server.put("mallHome/foodArea", "{\"success\":true,\"data\":{\"CustomGoodsList\":[" + goods + "," + goods + "," + goods + "]}}");
        ((com.priledor.PullToRefreshListView) takeaway.findViewById(R.id.pullto_listview)).startRefresh();
        StoreScreens.awaitNext(server, "mallHome/foodArea", 1);
        // Layout runs again after the refresh, because rows for new data only exist once laid out.
        StoreScreens.layout(takeaway.getWindow().getDecorView(), 2400);
        assertTrue(texts(takeaway), texts(takeaway).endsWith("香酥鸡排|¥|10.0|已售98|香酥鸡排|¥|10.0|已售98|香酥鸡排|¥|10.0|已售98"));
    }

    @Test
    public void aStoresGridShowsItsItemsInCells() throws Exception {
        TakeawayHomeActivity takeaway = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/foodArea");
        LifeCustomView grid = takeaway.findViewById(R.id.customGoodsView);
        // The type is set before the data, so the cells are built with the stores layout.
        grid.setType(LifeCustomView.LifeCustomViewType.stores);
        grid.setDataList(new org.json.JSONArray("[{\"goodName\":\"麦香面包坊\",\"price\":6.0,\"sales\":12,\"shopStatus\":9}]"), "附近商店");
        StoreScreens.layout(takeaway.getWindow().getDecorView(), 2400);
        // In the stores layout, the title and 更多 come first, then each item's name, price and
        // sales count.
        assertTrue(texts(grid), texts(grid).endsWith("附近商店|更多|麦香面包坊|¥|6.0|已售12"));
    }

    @Test
    public void fairHomeShowsFineShopsAndCulturalGoods() throws Exception {
        FairHomeActivity fair = Robolectric.buildActivity(FairHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/culture");

        assertTrue(texts(fair), texts(fair).contains("精品店铺|学子文创社|特色文化|更多|校徽帆布袋|¥|39.00"));
        click(fair, "学子文创社");
        assertEquals("103", next(StorePersonActivity.class).getIntent().getStringExtra("shopId"));

        // the first module is goods type 11: its goods list, with all goods types as tabs
        fair.findViewById(R.id.group_1).performClick();
        // The first module opens the goods list for goods type 11, with all goods types shown as
        // tabs.
        StoreDetailActivity goodsOfType = next(StoreDetailActivity.class);
        CampusTestSupport.waitForRequest(server, "goods/listGoods");
        assertEquals("11", server.lastRequest("goods/listGoods").params.get("typeId"));
        assertTrue(texts(goodsOfType), texts(goodsOfType).contains("校园文创|文具办公|校徽帆布袋"));
    }

    @Test
    public void fairHomeWithoutFineShopsShowsTheRest() throws Exception {
        // This response has only goods and no fine-shop list.
        server.put("mallHome/culture", "{\"success\":true,\"data\":{\"CustomGoodsList\":[{\"goodName\":\"校徽帆布袋\",\"price\":39.0,\"goodId\":\"3001\"}]}}");
        FairHomeActivity fair = Robolectric.buildActivity(FairHomeActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "mallHome/culture");

        // Without fine shops, their section title is left out, and the goods still show.
        assertFalse(texts(fair), texts(fair).contains("精品店铺"));
        assertTrue(texts(fair), texts(fair).contains("校徽帆布袋"));
    }

    @Test
    public void hotShopsWithNoCategoryCloseOnOk() throws Exception {
        // An empty category list makes the screen show a dialog instead of tabs.
        server.put("ShopAndOrders/getHotShopTypeList", "{\"success\":true,\"data\":{\"items\":[]}}");
        Activity hotList = Robolectric.buildActivity(StoreHotListActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "ShopAndOrders/getHotShopTypeList");

        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-looper tasks are run, so the finish started by OK has happened before the
        // check.
        StoreScreens.idle();
        assertTrue(hotList.isFinishing());
    }
}
