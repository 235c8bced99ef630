/*
 * A sellable item with its shop, images, price, state, options, promotion links and categories,
 * plus two checks for whether a discount is set. Discount data is spread over Dis, DisPrefix,
 * DisStartTime and DisEndTime. isDis and isDis_not_time read only these four fields and share the
 * same null and zero tests; they differ only in one clock comparison. Qty, BuyQty, Index and
 * IsVoucher are plain fields with no logic here.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class Product {
    public int ID;
    /**
     * 商品名称
     */
    public String Name;
    public Date CreateTime;
    /**
     * 商品简要说明
     */
    public String Info;
    /**
     * 商品shopID
     */
    public int FriendShopID;
    public FriendShop FriendShop;
    /**
     * 商品大图ID
     */
    public int BigImageID;
    /**
     * 商品大图
     */
    public Image BigImage;
    /**
     * 商品的状态
     */
    public int StateID;
    public State State;
    /**
     * 商品价格
     */
    public double RMB;
    public int NoteImageID;

    /**
     * 拼团
     */
    public GrabBuy GrabBuy;
    public GroupBuy GroupBuy;
    /**
     * 特价商品
     */
    public OneRmbGrabBuy OneRmbGrabBuy;
    public int ProductModeID;

    public Image NoteImage;


    /**
     * 商品的打折前缀
     */
    public String DisPrefix;

    /**
     * 商品打折后的价格
     */
    public double Dis;
    /**
     * 打折开始日期
     */
    public Date DisStartTime;
    /**
     * 打折结束日期
     */
    public Date DisEndTime;
    /**
     * 是否是拼团
     */
    public boolean IsGroupBuy;
    /**
     * 商品图片
     */
    public int MinImageID;
    /**
     * 商品小图
     */
    public Image MinImage;
    public String Other;
    /**
     * 商品是否带属性
     */
    public List<ProdChooseQty> ProdChooseQtys;
    /**
     * 商品的属性
     */
    public List<ProdChooseHeader> ProdChooseHeaders;
    public int GoodNeighborID;
    public GoodNeighbor GoodNeighbor;
    public List<ProdType_Prod> ProdType_Prods;
    public int BuyQty;
    public List<Image> Images;
    public List<BuyCart> BuyCarts;
    public List<BillOrder_Item> BillOrder_Items;
    /**
     * 商品在满减类型
     */
    public List<Voucher> Vouchers;

    public String DetailInfo;
    /**
     * 顺序
     */
    public int Index;
    /**
     * 商品库存
     */
    public int Qty;
    /**
     * 是否是满减商品
     */
    public boolean IsVoucher;

    public int ServiceInfoID;
    public ServiceInfo ServiceInfo;

    /**
     * True only when Dis is non-zero, DisPrefix and both dates are set, and DisEndTime is still
     * after the current time. DisStartTime is checked for null but never compared with now.
     * Example: Dis 8.5, prefix set, both dates set and the end one hour ahead gives true; the same
     * data with the end one hour ago gives false.
     */
    public boolean isDis() {
        return Dis != 0 && DisPrefix != null && DisStartTime != null && DisEndTime != null && (DisEndTime.getTime() > new Date().getTime());
    }
    /**
     * Runs the same tests as isDis without the clock check, so a discount whose end date has
     * passed still returns true. A Dis of 0 always returns false.
     */
    public boolean isDis_not_time() {
        return Dis != 0 && DisPrefix != null && DisStartTime != null && DisEndTime != null;
    }
}
