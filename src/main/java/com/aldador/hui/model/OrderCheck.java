/*
 * Groups a user, cart entries, the FriendShops involved, an RMB amount starting at zero, a
 * Location and a CreateType string. Both lists start empty.
 */
package com.aldador.hui.model;

import java.util.ArrayList;
import java.util.List;

public class OrderCheck {
    /**
     * String constants whose values equal their own names.
     */
    public static final String ON_BUYCARTS="ON_BUYCARTS";
    public static final String ON_ONE_BUYCART="ON_ONE_BUYCART";

    public User User;
    public List<BuyCart> BuyCarts = new ArrayList<BuyCart>();
    public List<FriendShop> FriendShops = new ArrayList<FriendShop>();
    public double RMB = 0;
    public Location UserLocation;
    public String CreateType;
}
