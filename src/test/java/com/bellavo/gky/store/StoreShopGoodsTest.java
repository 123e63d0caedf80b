/*
 * Walks the store's browse and search screens against the test server with no login: all shops, a
 * shop, one of its goods, search, and goods by type. Each step clicks as a user would, starts the
 * screen the app asked for through next, waits for its request, and checks both the request
 * parameters and the texts shown. Replies set with server.put change what later requests return,
 * and the search and type tests use this to control the next list.
 */
package com.bellavo.gky.store;

import static com.bellavo.gky.store.StoreScreens.click;
import static com.bellavo.gky.store.StoreScreens.next;
import static com.bellavo.gky.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.store.mall.TakeawayHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

/** Open a shop and a goods item, all shops, search the store. */
@RunWith(RobolectricTestRunner.class)
public class StoreShopGoodsTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        // No login here, so the goods page's cart sends the user to the login screen.
        server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void allShopsOpenAShopAndItsGoodsItem() throws Exception {
        StoreCategoryActivity all = Robolectric.buildActivity(StoreCategoryActivity.class).setup().get();
        CampusTestSupport.waitForRequest(server, "shop/listShop");
        // The page shows its title, then each shop name from the listShop reply, in order.
        assertEquals("全部商铺|一食堂小炒|麦香面包坊|学子文创社", texts(all));

        StoreScreens.tapRow(all.findViewById(R.id.grideview), "一食堂小炒");
        StorePersonActivity shop = next(StorePersonActivity.class);
        CampusTestSupport.waitForRequest(server, "shop/shopData");
        // The shop opened is the tapped grid entry's id, 101.
        assertEquals("101", server.lastRequest("shop/shopData").params.get("shopId"));
        assertTrue(texts(shop), texts(shop).contains("一食堂小炒|第一食堂一楼 3 号窗口|黄焖鸡米饭|¥15.00|已售326|番茄牛腩饭"));

        click(shop, "黄焖鸡米饭");
        StoreGoodsMoreDetailsActivity goods = next(StoreGoodsMoreDetailsActivity.class);
        CampusTestSupport.waitForRequest(server, "goods/goodsData");
        // The goods page asks for the clicked goods by id, 2001.
        assertEquals("2001", server.lastRequest("goods/goodsData").params.get("id"));
        assertTrue(texts(goods), texts(goods).contains("黄焖鸡米饭|¥15.00|已售326|一食堂小炒|鸡腿肉、土豆、香菇慢火焖制，配米饭一份。"));

        // the cart needs a login
        click(goods, "购物车(0)");
        assertEquals(LoginGKYActivity.class.getName(), CampusTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchFindsGoodsAndShops() throws Exception {
        TakeawayHomeActivity takeaway = Robolectric.buildActivity(TakeawayHomeActivity.class).setup().get();
        // The takeaway home's search opens a search screen for goods, which sends the typed name
        // to goods/listGoods.
        click(takeaway, "搜索");
        StoreSearchActivity search = next(StoreSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("帆布袋");
        click(search, "搜索");
        CampusTestSupport.waitForRequest(server, "goods/listGoods");
        assertEquals("帆布袋", server.lastRequest("goods/listGoods").params.get("name"));
        assertTrue(texts(search), texts(search).contains("校徽帆布袋|¥39.00|学子文创社"));
        click(search, "校徽帆布袋");
        // The result passes 3001 to the goods page as its shopId extra.
        assertEquals("3001", next(StoreGoodsMoreDetailsActivity.class).getIntent().getStringExtra("shopId"));

        // the hot-shop list searches shops
        server.put("shop/listShop", "{\"success\":true,\"data\":{\"items\":[]}}");
        // From the hot-shop list, the same search screen queries shops instead, and the empty
        // reply set above makes it show 暂无相关店铺.
        StoreHotListActivity hotList = Robolectric.buildActivity(StoreHotListActivity.class).setup().get();
        click(hotList, "搜索");
        StoreSearchActivity shopSearch = next(StoreSearchActivity.class);
        ((EditText) shopSearch.findViewById(R.id.et_search)).setText("奶茶");
        click(shopSearch, "搜索");
        CampusTestSupport.waitForRequest(server, "shop/listShop");
        assertEquals("奶茶", server.lastRequest("shop/listShop").params.get("name"));
        assertTrue(texts(shopSearch), texts(shopSearch).endsWith("暂无相关店铺"));
    }

    @Test
    public void goodsOfATypeSwitchTypeByTab() throws Exception {
        // Started with the type ids and names in Data, and with 11, the first type's id, as
        // nativeCode.
        StoreDetailActivity goodsOfType = StoreScreens.start(StoreDetailActivity.class, new Intent().putExtra("nativeCode", 11)
                .putExtra("storeGoods", 1).putExtra("Data", "[{\"id\":11,\"name\":\"校园文创\"},{\"id\":12,\"name\":\"文具办公\"}]"));
        CampusTestSupport.waitForRequest(server, "goods/listGoods");
        // Set after the first load, so only the request made by the tab click gets the new goods.
        server.put("goods/listGoods", "{\"success\":true,\"data\":{\"items\":[{\"goodId\":\"3101\",\"goodName\":\"晨光中性笔\",\"price\":2.5,\"shopName\":\"校园便利店\"}]}}");

        click(goodsOfType, "文具办公");
        CampusTestSupport.waitFor(() -> texts(goodsOfType).contains("晨光中性笔"));
        assertEquals("12", server.lastRequest("goods/listGoods").params.get("typeId"));
        // The texts start with the title, then both tabs, then the new goods at 2.50.
        assertTrue(texts(goodsOfType), texts(goodsOfType).startsWith("文具办公|校园文创|文具办公|晨光中性笔|¥2.50"));
    }
}
