/*
 * Keeps one shared shopping cart that groups products by shop and keeps running totals. Each
 * ShopItem holds a shop and its products. Every add, decrement or removal also updates sum (price
 * times quantity) and count (total units), so the totals match the list only when changes go
 * through these methods. Prices are strings and are parsed with Double.parseDouble on each change.
 * None of these methods touch the static isChange flag.
 */
package com.brivatia.beebox.ui.shop;

import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.ShopModel;

import java.util.ArrayList;
import java.util.List;

/**访问方法：BuyCar.getInstance()*/


public class BuyCar {
	
	/**
	 * Created eagerly when the class loads and returned by getInstance; the constructor is
	 * private.
	 */
	public static BuyCar instance = new BuyCar();
	public List<ShopItem> mItems;
	public static boolean isChange = false;
	public double sum = 0;
	public int count = 0;
	
	/**
	 * One cart group: a shop and the products bought from it, plus a group-level isBuy selection
	 * flag.
	 */
	public class ShopItem{
		public int id;
		public ShopModel shop;
		public List<ProductModel> products ;
		public boolean isBuy;
		public ShopItem(int _id){
			this.id = _id;
			products = new ArrayList<ProductModel>();
		}
	}
	private BuyCar (){
		mItems = new ArrayList<BuyCar.ShopItem>();
	}
	
	public static BuyCar getInstance(){
		return instance;
	}
	
	/**
	 * Finds the group whose id equals p.sid. An equal product already there (by equals) has its
	 * num raised by n; otherwise p itself is stored with num set to n. A new group takes its shop
	 * and id from p.shop. Example: price "12.50" with n 2 adds 25.0 to sum and 2 to count.
	 */
	public void addProduct(ProductModel p , int n){
		int i = 0;
		while( i < mItems.size()){
			if( mItems.get(i).id == p.sid )
				break;
			i++;
		}
		if( i != mItems.size()){
			int index = mItems.get(i).products.indexOf(p);
			if( index != -1)
				mItems.get(i).products.get(index).num +=n ;
			else{
				p.num = n;
				mItems.get(i).products.add(p);
			}
		}else{
			ShopItem si = new ShopItem(p.sid);
			p.num = n;
			si.products.add(p);
			si.shop = p.shop;
			si.id = p.shop.id;
			mItems.add(si);
		}
		double price = Double.parseDouble(p.price);
		sum+= n*price;
		count +=n;
	}
	
	/**
	 * Takes one unit off the first product equal to the argument. A product at quantity 1 is
	 * removed, and so is its group when that empties it. With no match the method returns before
	 * the totals change.
	 */
	public void subProduct(ProductModel product){

		int sIndex = 0 , pIndex = 0;
		while(sIndex < mItems.size()){
			List<ProductModel> sp = mItems.get(sIndex).products;
			pIndex = 0;
			while(pIndex < sp.size()){
				if(sp.get(pIndex).equals(product)){
					break;
				}
				pIndex++;
			}
			if( pIndex < sp.size())
				break;
			sIndex++;
		}
		if( sIndex == mItems.size() )
			return;
		
		if( sIndex != mItems.size() ){
			if(1 == mItems.get(sIndex).products.get(pIndex).num){
				mItems.get(sIndex).products.remove(pIndex);
				if( mItems.get(sIndex).products.isEmpty())
					mItems.remove(sIndex);
			}else
				mItems.get(sIndex).products.get(pIndex).num -=1;
		}
		// Totals drop by exactly one unit, priced from the argument rather than the stored entry.
		double price = Double.parseDouble(product.price);
		sum-= price;
		count -=1;
	
	}
	
	/**
	 * Subtracts num times price and num for every product in the group before removing it.
	 */
	public void removeShop(int index){
		ShopItem si = mItems.get(index);
		for(int i =0; i < si.products.size(); i++){
			double price = Double.parseDouble(si.products.get(i).price);
			sum -= (si.products.get(i).num*price);
			count -=si.products.get(i).num;
		}
		mItems.remove(index);
	}
	
	/**
	 * The group stays in the list even if this empties it, so BuyCarActivity uses removeShop for a
	 * group's last product.
	 */
	public void removeProduct(int groupPos , int childPos){
		ProductModel p = mItems.get(groupPos).products.get(childPos);
		double price = Double.parseDouble(p.price);
		sum-= (p.num*price);
		count -=p.num;
		mItems.get(groupPos).products.remove(childPos);
	}
	
	/**
	 * Removes the first equal product, or its whole group when it is the only product there.
	 * Totals fall by the argument's num times its price.
	 */
	public void removeProduct(ProductModel _product){
		int sIndex = 0 , pIndex = 0;
		while(sIndex < mItems.size()){
			List<ProductModel> sp = mItems.get(sIndex).products;
			pIndex = 0;
			while(pIndex < sp.size()){
				if(sp.get(pIndex).equals(_product)){
					break;
				}
				pIndex++;
			}
			if( pIndex < sp.size()){
				break;
			}
			sIndex++;
		}
			
		if( sIndex != mItems.size() ){
			if(1 == mItems.get(sIndex).products.size()){
				mItems.remove(sIndex);
			}else
				mItems.get(sIndex).products.remove(pIndex);
		}
		double price = Double.parseDouble(_product.price);
		sum-= (_product.num*price);
		count -=_product.num;
	}
	
	/**
	 * Clears the checkout selection flags on every group and product, leaving quantities and
	 * totals as they are.
	 */
	public void clearList(){
		for(int i=0 ; i < mItems.size(); i++ ){
			mItems.get(i).isBuy = false;
			for(int j =0; j < mItems.get(i).products.size() ; j++){
				mItems.get(i).products.get(j).isBuy = false;
			}
		}
	}
}
