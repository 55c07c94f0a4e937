/*
 * Keeps the rule order numbers of an entry grid in the page cache, so rows can be appended,
 * inserted, deleted and moved without renumbering the other rows. Each cached RuleOrder holds a
 * row's order, its rule number and its backward space, which is the gap to the next row's order;
 * the last row's gap is Integer.MAX_VALUE. init must run first to fill the cache key. Every other
 * public method reads the list from the cache, edits orders and neighbouring gaps, and writes the
 * whole list back. New orders are halves or midpoints of neighbours, so gaps shrink until
 * checkAllRowOrder finds a zero order or a gap below MIN_STEP, after which resetAllRowOrder
 * renumbers every row in steps of 100.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description:
 * 排序工具类
 */
public class RuleOrderTool {
    /**
     * 默认的顺序号起始值
     */
    public static final int ORDER_START = 100;
    /**
     * 默认的顺序号步进值
     */
    public static final int ORDER_STEP = 100;
    /**
     * 插入新行、上移、下移的最小步进
     */
    public static final int MIN_STEP = 3;

    /**
     * 初始化分录数据到缓存
     *
     * @param ruleEntry 分录数据
     * @param pageCache 缓存
     */
    public void init(DynamicObjectCollection ruleEntry, IPageCache pageCache) {
        // 以Int类型的最大值作为最后一条的后向间隔便于代码处理
        int backSpace = Integer.MAX_VALUE;
        // 上一条
        RuleOrder lastOne = null;
        // Gaps follow the entry order as given, not a sorted order. For example, orders 100 then
        // 250 give gaps 150 and Integer.MAX_VALUE, while a descending pair would give a negative
        // gap.
        ArrayList<RuleOrder> entryRowList = Lists.newArrayListWithCapacity(ruleEntry.size());
        for (DynamicObject rule : ruleEntry) {
            RuleOrder ruleOrder = new RuleOrder();

            int currentOrder = rule.getInt("ruleorder");
            ruleOrder.setOrder(rule.getInt("ruleorder"));
            ruleOrder.setRuleNumber(rule.getString("rulenumber"));
            // 默认将后向间隔设置为最大值
            ruleOrder.setBackwardSpace(backSpace);
            // 非第一行
            if (lastOne != null) {
                // 设置上一条的后向间隔
                lastOne.setBackwardSpace(currentOrder - lastOne.getOrder());
            }
            entryRowList.add(ruleOrder);
            // Only the previous row is revisited, so the row added last keeps the maximum gap.
            lastOne = ruleOrder;
        }
        // 分录排序数据缓存
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 获取当前新的顺序号
     *
     * @param entryRowList 分录数据
     * @return 顺序号
     */
    private int getNewestOrder(ArrayList<RuleOrder> entryRowList) {
        // Example: with a last order of 700, the next appended row gets 800; an empty list starts
        // at ORDER_START.
        return entryRowList.size() == 0 ? ORDER_START : entryRowList.get(entryRowList.size() - 1).getOrder() + ORDER_STEP;
    }

    /**
     * 删除顺序号
     *
     * @param rowIndexArray 需要删除的行索引集合
     * @param pageCache     缓存
     */
    public void deleteRuleOrder(int[] rowIndexArray, IPageCache pageCache) {
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        if (entryRowList.size() == 0) {
            // 防止异常，直接返回
            return;
        }
        // The indexes must be ascending, because each earlier removal shifts later rows up by one.
        // realIndex subtracts the number already removed, so deleting rows 2 and 5 removes index 2
        // and then index 4.
        int realIndex;
        for (int i = 0; i < rowIndexArray.length; i++) {
            int rowIndex = rowIndexArray[i];
            // 不是第一个，需要计算删除之后行索引的移位
            if (i != 0) {
                realIndex = rowIndex - i;
            } else {
                realIndex = rowIndex;
            }
            // 删除第一行（第一行不用设置前向）
            if (realIndex == 0) {
                // 直接移除此行
                entryRowList.remove(realIndex);
            } else {
                // When the deleted row is the last one, its predecessor becomes the last row and
                // takes the maximum gap, as in init.
                if (realIndex == entryRowList.size() - 1) {
                    RuleOrder lastOne = entryRowList.get(realIndex - 1);
                    // 最后一行设为最大，与初始化规则一致
                    lastOne.setBackwardSpace(Integer.MAX_VALUE);
                } else {
                    // For a middle row, the predecessor's gap is widened to reach the following
                    // row; deleting 200 from 100, 200, 300 leaves 100 with a gap of 200.
                    RuleOrder lastOne = entryRowList.get(realIndex - 1);
                    RuleOrder nextOne = entryRowList.get(realIndex + 1);
                    int lastOrder = lastOne.getOrder();
                    int nextOrder = nextOne.getOrder();
                    int space = nextOrder - lastOrder;
                    lastOne.setBackwardSpace(space);
                }
                // 移除此行
                entryRowList.remove(realIndex);
            }
        }
        // 更新缓存并提交修改
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 增加顺序号
     *
     * @param rule      要设置顺序号的数据
     * @param pageCache 缓存
     */
    public int addNewRuleOrder(DynamicObject rule, IPageCache pageCache) {
        // Appends after the current last row: the new row gets the last order plus ORDER_STEP and
        // the maximum gap, and the old last row's gap becomes exactly ORDER_STEP.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        RuleOrder ruleOrder = new RuleOrder();
        ruleOrder.setRuleNumber(rule.getString("rulenumber"));
        int newOrder = getNewestOrder(entryRowList);
        ruleOrder.setOrder(newOrder);
        ruleOrder.setBackwardSpace(Integer.MAX_VALUE);

        // 不存在时获取空对象
        RuleOrder lastOne = getLast(entryRowList);
        // On an empty list there is no previous row, so the new row alone gets ORDER_START with
        // the maximum gap.
        if (lastOne != null) {
            int lastOrder = lastOne.getOrder();

            lastOne.setBackwardSpace(newOrder - lastOrder);
        }
        entryRowList.add(ruleOrder);
        // 更新缓存并提交修改
        setEntryRowListToCache(entryRowList, pageCache);
        return newOrder;
    }

    /**
     * 插入顺序号
     *
     * @param currentRow 插入的行位置
     * @param rule       要设置顺序号的数据
     * @param pageCache  缓存
     */
    public int insertNewRuleOrder(int currentRow, DynamicObject rule, IPageCache pageCache) {
        // 获取已设置顺序号的所有行
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        // 如果是第一行,则设置值为下一条数据(值,前向,后向)的1/2(与下一条一致,min=3),否则设置值为(上一条值+下一条值)/2(左舍右入,向下取整[与上一条一致,min=3])
        if (currentRow == 0) {
            // Inserting at row 0 needs a non-empty list and halves the first row's order, so 100
            // gives 50 with a gap of 50. A first order of 1 halves to 0, which checkAllRowOrder
            // then rejects.
            RuleOrder nextOne = entryRowList.get(currentRow);
            int currentOrder = nextOne.getOrder() >> 1;

            // 将行数据转换成实体,并写到当前指定行
            RuleOrder newOrder = new RuleOrder();
            newOrder.setOrder(currentOrder);
            newOrder.setRuleNumber(rule.getString("rulenumber"));
            newOrder.setBackwardSpace(nextOne.getOrder() - currentOrder);

            entryRowList.add(0, newOrder);
            // 更新缓存并提交修改
            setEntryRowListToCache(entryRowList, pageCache);
            return currentOrder;
        } else {
            // currentRow must index an existing row, the one the new row goes before. The new
            // order is the floor of the midpoint: between 100 and 103 it is 101, leaving gaps of 1
            // and 2, both under MIN_STEP.
            RuleOrder lastOne = entryRowList.get(currentRow - 1);
            RuleOrder nextOne = entryRowList.get(currentRow);
            int lastOrder = lastOne.getOrder();
            int nextOrder = nextOne.getOrder();

            // (上一条值+下一条值)/2(左舍右入,向下取整[与上一条一致,min=3])
            int currentOrder = (lastOrder + nextOrder) >> 1;

            // 将行数据转换成实体,并写到当前指定行
            RuleOrder newOrder = new RuleOrder();
            newOrder.setOrder(currentOrder);
            newOrder.setRuleNumber(rule.getString("rulenumber"));
            int forwardSpace = currentOrder - lastOrder;

            int backwardSpace = nextOrder - currentOrder;
            newOrder.setBackwardSpace(backwardSpace);
            // The previous row's gap now ends at the new row; the next row's own gap is unchanged.
            lastOne.setBackwardSpace(forwardSpace);

            entryRowList.add(currentRow, newOrder);
            // 更新缓存并提交修改
            setEntryRowListToCache(entryRowList, pageCache);
            return currentOrder;
        }
    }

    /**
     * 上移顺序号
     *
     * @param rowIndex  移动的行位置
     * @param pageCache 缓存
     */
    public void moveUpRuleOrder(int rowIndex, IPageCache pageCache) {
        // rowIndex must be at least 1. The moved row gets an order between the rows above it, then
        // it and the row above swap places, and the gaps around both are rewritten.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        // 移动行的数据
        RuleOrder currentRow = entryRowList.get(rowIndex);
        // 移动行的上一行数据
        RuleOrder lastOne = entryRowList.get(rowIndex - 1);
        // 移动行的上一行数据的顺序号
        int lastOrder = lastOne.getOrder();

        // The second row has no row two above it, so its new order is half the first row's order;
        // 100 gives 50, with a gap of 50 to the old first row.
        if (rowIndex == 1) {
            // 如果要上移的行索引是1,则值取第一行的1/2(左舍右入,向下取整[与上一条一致,min=3])
            int newOrder = lastOrder >> 1;
            currentRow.setOrder(newOrder);
            int lastSpace = lastOrder - newOrder;
            currentRow.setBackwardSpace(lastSpace);
            // 原第一行的后向间隔先设置为int最大值,与初始化规则一致
            lastOne.setBackwardSpace(Integer.MAX_VALUE);
        } else {
            // Example: in 100, 200, 300, 400, moving index 2 gives the new order 150, and the rows
            // 100 and 150 both get a gap of 50.
            RuleOrder lastLastOne = entryRowList.get(rowIndex - 2);
            // 移动行的上上一行数据的顺序号
            int lastLastOrder = lastLastOne.getOrder();

            // (上一行值+上上行值)/2(左舍右入,向下取整[与上一条一致,min=3])
            int newOrder = (lastOrder + lastLastOrder) >> 1;
            currentRow.setOrder(newOrder);

            int lastLastSpace = newOrder - lastLastOrder;
            lastLastOne.setBackwardSpace(lastLastSpace);

            int lastSpace = lastOrder - newOrder;
            currentRow.setBackwardSpace(lastSpace);

            // 要移动行的上一条的后向间隔先设为最大值,因为已经被移动到它的上一个位置了
            lastOne.setBackwardSpace(Integer.MAX_VALUE);
        }
        // The row that was above is now followed by the moved row's old successor, so its gap
        // reaches that row; the example ends as 100, 150, 200, 400 with 200 having a gap of 200.
        // If the moved row was last, the row above becomes last and keeps the maximum gap set
        // earlier.
        if (rowIndex < entryRowList.size() - 1) {
            RuleOrder nextOne = entryRowList.get(rowIndex + 1);
            // 要移动行的下一行数据的顺序号
            int nextOrder = nextOne.getOrder();

            int nextSpace = nextOrder - lastOrder;
            lastOne.setBackwardSpace(nextSpace);
        }
        // 将上一行数据往后挪（调换位置）
        entryRowList.set(rowIndex - 1, currentRow);
        entryRowList.set(rowIndex, lastOne);

        // 更新缓存并提交修改
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 下移顺序号
     *
     * @param rowIndex  移动的行位置
     * @param pageCache 缓存
     */
    public void moveDownRuleOrder(int rowIndex, IPageCache pageCache) {
        // rowIndex must have a row below it. The moved row gets an order past that row, then the
        // two swap places.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        // 移动行的数据
        RuleOrder currentRow = entryRowList.get(rowIndex);
        // 移动行的下一行数据
        RuleOrder nextOne = entryRowList.get(rowIndex + 1);
        // 移动行的下一行数据的顺序号
        int nextOrder = nextOne.getOrder();

        // Moving the next-to-last row makes it last: it takes the last order plus ORDER_STEP, so a
        // last order of 400 gives 500, and the old last row's gap becomes ORDER_STEP.
        if (rowIndex == entryRowList.size() - 2) {
            // 如果要下移的是倒数第二行,则值取最后一行的值加步进值(与初始化规则一致)
            int newOrder = nextOrder + ORDER_STEP;
            currentRow.setOrder(newOrder);
            currentRow.setBackwardSpace(Integer.MAX_VALUE);
            // 原最后一行的后向间隔设为默认步进值（因为移动行已经被移动到最后一个位置了）
            nextOne.setBackwardSpace(ORDER_STEP);
        } else {
            RuleOrder nextNextOne = entryRowList.get(rowIndex + 2);
            // 移动行的下下一行数据的顺序号
            int nextNextOrder = nextNextOne.getOrder();

            // Otherwise the new order is the floor midpoint of the two rows below; in 100, 200,
            // 300, 400, moving index 1 gives 350, between 300 and 400.
            int newOrder = (nextOrder + nextNextOrder) >> 1;
            currentRow.setOrder(newOrder);
            int nextNextSpace = nextNextOrder - newOrder;
            currentRow.setBackwardSpace(nextNextSpace);

            int newNextSpace = newOrder - nextOrder;
            nextOne.setBackwardSpace(newNextSpace);
        }
        // The row above, if any, is now followed by the old next row, so its gap becomes nextOrder
        // minus its own order; in the example, 100 gets a gap of 200, giving 100, 300, 350, 400.
        if (rowIndex != 0) {
            RuleOrder lastOne = entryRowList.get(rowIndex - 1);
            int lastOrder = lastOne.getOrder();

            int lastSpace = nextOrder - lastOrder;
            lastOne.setBackwardSpace(lastSpace);
        }
        entryRowList.set(rowIndex + 1, currentRow);
        entryRowList.set(rowIndex, nextOne);

        // 更新缓存并提交修改
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 校验所有行的顺序号（全部不能为0,且步进间隔不小于3）
     *
     * @param pageCache 缓存
     * @return boolean 校验结果
     */
    public boolean checkAllRowOrder(IPageCache pageCache) {
        // An empty list passes, and the last row's maximum gap never fails the gap test. Any zero
        // order or gap below 3 fails, including a negative gap from descending input to init.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        for (RuleOrder ruleOrder : entryRowList) {
            if (ruleOrder.getOrder() == 0 || ruleOrder.getBackwardSpace() < MIN_STEP) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重置所有行的顺序号
     *
     * @param pageCache 缓存
     */
    public void resetAllRowOrder(IPageCache pageCache) {
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        // An empty list returns early because the step after the loop reads the last element.
        if (entryRowList.size() == 0) {
            // 防止异常,直接返回
            return;
        }

        // newOrder starts at 0 only to mark the first row, which takes ORDER_START; each later row
        // takes the previous order plus ORDER_STEP, so three rows become 100, 200, 300.
        int newOrder = 0;
        int lastOrder = 0;
        for (RuleOrder ruleOrder : entryRowList) {
            // 第一行的顺序号为100,与初始化规则一致
            newOrder = newOrder == 0 ? ORDER_START : (lastOrder + ORDER_STEP);
            ruleOrder.setOrder(newOrder);
            ruleOrder.setBackwardSpace(ORDER_STEP);
            lastOrder = newOrder;
        }
        // 并将最后一行的顺序号的向下间隔设置为默认最大值（与初始化规则一致）
        entryRowList.get(entryRowList.size() - 1).setBackwardSpace(Integer.MAX_VALUE);

        // 更新缓存并提交修改
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 获取分录最后一行数据
     *
     * @param entryRowList 分录数据
     * @return 分录数据对象
     */
    private RuleOrder getLast(ArrayList<RuleOrder> entryRowList) {
        return entryRowList.size() > 0 ? entryRowList.get(entryRowList.size() - 1) : null;
    }


    /**
     * 从缓存中获取分录集合
     *
     * @param pageCache 缓存
     * @return 分录集合
     */
    public ArrayList<RuleOrder> getEntryRowList(IPageCache pageCache) {
        // The cached JSON holds one map per RuleOrder, with keys order, ruleNumber and
        // backwardSpace; the numbers are cast to Integer, which can hold Integer.MAX_VALUE. The
        // key is written by init and by each editing method, so init has to run before any read.
        List<Map<String, Object>> data = (List<Map<String, Object>>) (SerializationUtils.fromJsonString(pageCache.get("entryListByOrder"), ArrayList.class));
        ArrayList<RuleOrder> entryRowList = Lists.newArrayListWithCapacity(data.size());
        data.forEach(row -> {
            RuleOrder ruleOrder = new RuleOrder();
            ruleOrder.setOrder(((Integer) row.get("order")));
            ruleOrder.setRuleNumber(row.get("ruleNumber"));
            ruleOrder.setBackwardSpace(((Integer) row.get("backwardSpace")));
            entryRowList.add(ruleOrder);
        });
        return entryRowList;
    }

    /**
     * 将分录集合存入缓存
     *
     * @param entryRowList 分录集合
     * @param pageCache    缓存
     */
    private void setEntryRowListToCache(ArrayList<RuleOrder> entryRowList, IPageCache pageCache) {
        // The whole list is rewritten as JSON on each change. A list returned by getEntryRowList
        // is a fresh copy, so edits to it are kept only once passed back through here.
        pageCache.put("entryListByOrder", SerializationUtils.toJsonString(entryRowList));
    }

}
