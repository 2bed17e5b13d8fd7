/*
 * ORMLite row that links an order id and a store id to shop text and a pick-up flag.
 */
package com.brivatia.beebox.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "order_verify_list")
public class OrderVerifyModel implements Serializable {
    private static final long serialVersionUID = -8507111956365006006L;

    /**
     * The database generates this on insert, so the constructor leaves it at 0.
     */
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField
    public long orderId;//订单编号

    @DatabaseField
    public String shopInfo;

    /**
     * Stored as an int rather than a boolean, and the constructor takes the value as given.
     */
    @DatabaseField
    public int isPickUp;//是否已提取

    @DatabaseField
    public long storeId;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public OrderVerifyModel() {
    }

    public OrderVerifyModel(long orderId, long storeId, String shopInfo, int isPickUp) {

        this.orderId = orderId;
        this.shopInfo = shopInfo;
        this.isPickUp = isPickUp;
        this.storeId = storeId;
    }

}
