/*
 * Tests DaoManager's storage of specs, colours and orders on a plain Application, so the project's
 * own application class is not used. spec() builds a cloud spec bean linked to a print bean, and
 * order() stores an order bean through createOrder and returns the stored row. The tests cover
 * spec filtering and replacement, colour lookup by cloud ids, order lines with their updates keyed
 * by cloud or local id, and the removal of overdue orders along with their lines.
 */
package com.telririx.threeidphoto.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telririx.bklib.bean.IdphotoBean;
import com.telririx.bklib.bean.IdphotoColorBean;
import com.telririx.bklib.bean.IdphotoPrintBean;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.bean.OrderInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoManagerTest {

    private DaoManager dao;

    @Before
    public void setUp() {
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The print bean carries the same printId as the spec's PId link, so getIdphotoPrintByCloudID
     * can later find pNum through the spec.
     */
    private static IdphotoBean spec(long id, String name, int recommend, long printId, int pNum) {
        IdphotoBean b = new IdphotoBean();
        b.setId(id);
        b.setName(name);
        b.setRecommend(recommend);
        b.setPId(printId);
        IdphotoPrintBean p = new IdphotoPrintBean();
        p.setId(printId);
        p.setpNum(pNum);
        b.setPrint(p);
        return b;
    }

    private static List<String> names(List<Idphoto> list) {
        List<String> names = new ArrayList<>();
        for (Idphoto i : list) {
            names.add(i.getName());
        }
        return names;
    }

    /**
     * The cloud id also forms the order number, so 41 gives "T41". The second argument to
     * createOrder becomes the stored stype, checked as 2 below.
     */
    private IdphotoOrder order(long cloudId, int status, long createTime) {
        OrderBean b = new OrderBean();
        b.setId(cloudId);
        b.setNo("T" + cloudId);
        b.setType(3);
        b.setKeyId(2L);
        b.setStatus(status);
        b.setTotal(9.9f);
        b.setCreateTime(createTime);
        return dao.createOrder(b, 2);
    }

    @Test
    public void specsFilterByRecommendedFlagAndKeywordAndAreReplaced() {
        // Inserted out of id order; the unfiltered listing comes back ordered by cloud id 1, 2, 3.
        // Only 一寸 and 二寸 have recommend set to 1.
        dao.setIdphotoData(Arrays.asList(spec(3, "二寸", 1, 7, 8), spec(1, "一寸", 1, 7, 8), spec(2, "小二寸", 0, 9, 6)));
        assertEquals(Arrays.asList("一寸", "小二寸", "二寸"), names(dao.getIdphotoLists(false, null)));
        // An empty keyword filters nothing, like null. Passing true keeps only specs with
        // recommend set to 1.
        assertEquals(Arrays.asList("一寸", "二寸"), names(dao.getIdphotoLists(true, "")));
        // The keyword matches by containment, so 小二寸 also matches 二寸.
        assertEquals(Arrays.asList("小二寸", "二寸"), names(dao.getIdphotoLists(false, "二寸")));
        assertEquals(Arrays.asList("二寸"), names(dao.getIdphotoLists(true, "二寸")));
        // A keyword shaped like an SQL clause is treated as plain text and matches no spec name.
        assertEquals(0, dao.getIdphotoLists(false, "' OR 1=1 --").size());
        // Spec 2 links to print 9, whose pNum is 6.
        assertEquals(6, dao.getIdphotoPrintByCloudID(dao.getIdphotoByCloudID(2).getPId()).getPNum());

        // Replacing the data drops the previous specs and their print rows, so print 7 is gone and
        // print 9 now has pNum 4.
        dao.setIdphotoData(Arrays.asList(spec(5, "签证", 0, 9, 4)));
        assertEquals(Arrays.asList("签证"), names(dao.getIdphotoLists(false, null)));
        assertNull(dao.getIdphotoPrintByCloudID(7));
        assertEquals(4, dao.getIdphotoPrintByCloudID(9).getPNum());
    }

    @Test
    public void coloursByCloudIdsKeepTheGivenOrderAndSkipUnknownOnes() {
        List<IdphotoColorBean> colours = new ArrayList<>();
        for (String[] c : new String[][]{{"1", "#FFFFFF"}, {"2", "#438EDB"}, {"3", "#FF0000"}}) {
            IdphotoColorBean b = new IdphotoColorBean();
            b.setId(Long.valueOf(c[0]));
            b.setVal(c[1]);
            colours.add(b);
        }
        dao.setIdphotoColorData(colours);
        // The cloud ids are given as strings. 99 matches nothing and is skipped; the other two
        // keep the given order, 3 then 1.
        List<IdphotoColor> found = dao.getIdphotoColorByCloudIDs(Arrays.asList("3,99,1".split(",")));
        assertEquals(2, found.size());
        assertEquals("#FF0000", found.get(0).getVal());
        assertEquals(Long.valueOf(1), found.get(1).getCloudId());
        // getIdphotoColor looks up the local row id, not the cloud id.
        assertEquals("#FF0000", dao.getIdphotoColor(found.get(0).getId()).getVal());
    }

    @Test
    public void orderIsStoredWithLinesTotalsAndUpdatedByCloudId() {
        // Order times are in seconds.
        long now = System.currentTimeMillis() / 1000;
        IdphotoOrder older = order(40, 0, now - 60);
        IdphotoOrder o = order(41, 0, now);
        assertEquals(2, o.getStype());
        assertEquals(Long.valueOf(41), o.getCloudId());
        // This total of 21 is later replaced by the 7.88 passed along with the comType update.
        dao.updateOrderTotal(o, 21f);

        // First line of o, built from explicit fields with a colour id of 0.
        dao.addIdphotoOrderInfo(o.getId(), 1, "a", o.getType(), o.getKeyId(), 0L, null);
        OrderInfoBean line = new OrderInfoBean();
        line.setId(500L);
        line.setpNum(1);
        line.setKeyId(2L);
        line.setExtendId(3L);
        // Second line of o, built from a bean. Its id 500 is the key the later
        // updateIdphotoOrderInfo(500L, 3, now) uses, and its extendId 3 becomes the line's cloud
        // colour id.
        dao.addIdphotoOrderInfo(line, o.getId(), "b");
        // A line on the older order, used to show that deleting o's lines leaves it alone.
        dao.addIdphotoOrderInfo(older.getId(), 1, "c", 1, 0L, 0L, null);
        // Sets contact and address on o's lines. The address is read back unchanged, "&039"
        // included.
        dao.updateIdphotoOrderInfo(o.getId(), "张三", "13800000000", "北京&039一号");
        dao.updateIdphotoOrderInfo(500L, 3, now);
        // These three updates find the order by its cloud id, 41.
        dao.updateIdphotoOrderStatus(41L, 1);
        dao.updateIdphotoOrderComType(41L, 1, 7.88f);
        dao.updateOrderExpress(41L, 4L, "SF1");

        IdphotoOrder read = dao.getIdphotoOrderByCloudID(41);
        assertEquals(o.getId(), read.getId());
        assertEquals(Integer.valueOf(1), read.getStatus());
        assertEquals(1, read.getComType());
        // The total now reads 7.88, from the comType update, not the earlier 21.
        assertEquals(7.88f, read.getTotal(), 0.001f);
        assertEquals(Long.valueOf(4), read.getExpress_type());
        List<IdphotoOrderInfo> infos = read.getOrderInfos();
        assertEquals(2, infos.size());
        assertEquals("a", infos.get(0).getIdphotoName());
        assertEquals(Long.valueOf(0), infos.get(0).getCloudColorId());
        assertEquals(3, infos.get(1).getNum());
        assertEquals(Long.valueOf(3), infos.get(1).getCloudColorId());
        assertEquals("北京&039一号", infos.get(1).getAddr());
        assertEquals(Integer.valueOf(0), dao.getIdphotoOrder(older.getId()).getStatus());
        // The order list is newest first: o was created at now, older at now − 60.
        assertEquals(Arrays.asList(o.getId(), older.getId()),
                Arrays.asList(dao.getIdphotoOrderLists().get(0).getId(), dao.getIdphotoOrderLists().get(1).getId()));

        // Lines are deleted separately, before the order itself. The older order's single line
        // survives.
        dao.deleteIdphotoOrderInfo(o.getId());
        dao.deleteOrder(o.getId());
        assertNull(dao.getIdphotoOrder(o.getId()));
        assertEquals(1, older.getOrderInfos().size());
    }

    @Test
    public void overtimeOrdersGoWhenUnpaidOrCancelledAndOlderThanADay() {
        long now = System.currentTimeMillis() / 1000;
        // 25 hours back, just past the one-day limit.
        long old = now - 25 * 3600;
        // Old orders with status 0 and status 2 are to go. The old status-1 order stays because of
        // its status, and the hour-old status-0 order stays because of its age.
        IdphotoOrder[] orders = {order(1, 0, old), order(2, 2, old), order(3, 1, old), order(4, 0, now - 3600)};
        for (IdphotoOrder o : orders) {
            dao.addIdphotoOrderInfo(o.getId(), 1, "n" + o.getCloudId(), 1, 2L, 0L, null);
        }
        dao.delOvertimeOrder();
        assertNull(dao.getIdphotoOrder(orders[0].getId()));
        assertNull(dao.getIdphotoOrder(orders[1].getId()));
        // The lines of the removed orders are deleted as well.
        assertEquals(0, orders[0].getOrderInfos().size() + orders[1].getOrderInfos().size());
        assertEquals(2, dao.getIdphotoOrderLists().size());
        assertEquals("n3", dao.getIdphotoOrder(orders[2].getId()).getOrderInfos().get(0).getIdphotoName());
        assertEquals(1, orders[3].getOrderInfos().size());
    }
}
