/*
 * Serializable product entry carrying its shop, one specification, price text and a count for that
 * specification. Two entries are equal only when both id and specification match, so the same
 * product with different specifications counts as different items in sets and maps.
 */
package com.brivatia.beebox.model;

import java.io.Serializable;

public class ProductModel implements Serializable {
	private static final long serialVersionUID = 2700622464318072606L;
	public ShopModel shop;
	public SpecificationModel specification;
	public int id;
	public String name;
	public String price;
	public String sname;
	public String stype;
	/**
	 * Starts as "0", so an unset assess reads as "0" rather than null.
	 */
	public String assess = "0";
	public String commentNum;
	public String sellNum;
	public String gnum;
	public String image;
	public String unit;
	public String info;
	public String spenum;

	public int sid;

	public String buscate;
	/**
	 * 记录规格的数量
	 */
	public int num;

	public boolean isBuy = false;

    public ProductModel() {
    }

	/**
	 * 复制构造函数
	 * 
	 * @param _product
	 */
	public ProductModel(ProductModel _product) {
		// Shallow copy: shop and specification are shared with the source, so changes made to them
		// show up in both objects.
		this.assess = _product.assess;
		this.commentNum = _product.commentNum;
		this.gnum = _product.gnum;
		this.id = _product.id;
		this.image = _product.image;
		this.isBuy = _product.isBuy;
		this.name = _product.name;
		this.num = _product.num;
		this.price = _product.price;
		this.sellNum = _product.sellNum;
		this.shop = _product.shop;
		this.sid = _product.sid;
		this.sname = _product.sname;
		this.specification = _product.specification;
		this.stype = _product.stype;
		this.buscate = _product.buscate;
		this.unit = _product.unit;
		this.info = _product.info;
		this.spenum = _product.spenum;
	}

	@Override
    public int hashCode() {
        // For id 7 with no specification the result is 31 * (31 + 7) = 1178, and a specification
        // adds its own hash.
        final int prime = 31;
        int result = prime + id;
        return prime * result
                + (specification == null ? 0 : specification.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductModel other = (ProductModel) obj;
        if (id != other.id)
            return false;
        // Two null specifications match each other; otherwise SpecificationModel.equals compares
        // their ids.
        if (specification == null) {
            if (other.specification != null)
                return false;
        }
        else if (!specification.equals(other.specification))
            return false;
        return true;
    }


}
