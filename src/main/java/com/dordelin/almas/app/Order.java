package com.dordelin.almas.app;

import com.dordelin.almas.models.CartModel;

import java.util.ArrayList;

/**
 * The order being put together: the cart lines and the choices made on the checkout screens.
 */
public class Order {

    public static ArrayList<CartModel> cart = new ArrayList<>();
    /** 0 not chosen, 1 cash on delivery, 2 wallet credit. */
    public static int paymentType = 0;
    /** Id of the chosen address, -1 while none is chosen. */
    public static int address = -1;
    public static String date1 = "", time1 = "", date2 = "", time2 = "";
    public static String discountCode = "";
}
