/*
 * Turns a favorites XML reply into a flat list of FavoriteItem records, each tagged by type. parse
 * reads the string into a DOM tree and walks the root element's children in document order.
 * CountFollowMe adds an item of type 4, while the Follow, Favorite and Food entries under Follows,
 * Favorites and Foods add items of type 1, 2 and 3; Code and Error children are read past with no
 * effect. Item kinds are mixed in XML order, so a caller tells them apart by type, and any parse
 * or conversion failure is printed and gives null instead of a list.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetFavoriteXml {
	/**
	 * One record per list entry; only the fields for its type are filled, and the rest keep 0 or
	 * null.
	 */
	public class FavoriteItem{
		public int type;//0未定义
		//1follow收藏 2文章收藏 3菜品收藏 4粉丝数
		public int followId;//关注的人的id
		public String followNickName;//关注的人的昵称
		public int favoriteId;//文章ID
		public int foodId;//菜品ID
		public String foodName;
		public String favoriteTitle;//文章标题
		public int favoriteType;//文章类型
		public int countFollowMe;//粉丝统计
	}
	
	/**
	 * Each call builds its own list, factory and builder, so calls share no state.
	 */
	@SuppressWarnings("unused")
	public ArrayList<FavoriteItem> parse(String xml){

		try {
			ArrayList<FavoriteItem> list = new ArrayList<FavoriteItem>();
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// Assumes the root element is the document's first child; whitespace text nodes
			// between elements are named #text and fall through every branch below.
			Node root = doc.getFirstChild();
			Node info = root.getFirstChild();
			FavoriteItem item;
			Node followId,foodid,article;
			while(info != null) {
				if("Code".equals(info.getNodeName()))
				{

				}
				else if("Error".equals(info.getNodeName()))
				{

				}
				else if("CountFollowMe".equals(info.getNodeName()))
				{
					item = new FavoriteItem();
					item.type = 4;
					// An empty element makes getFirstChild null and non-numeric text makes
					// Integer.valueOf throw; either way the outer catch turns the whole result
					// into null.
					item.countFollowMe = Integer.valueOf(info.getFirstChild().getNodeValue());
					list.add(item);
				}
				else if("Follows".equals(info.getNodeName()))
				{
					Node follow = info.getFirstChild();
					while(follow != null)
					{
						if("Follow".equals(follow.getNodeName()))
						{
							followId = follow.getFirstChild();
							// A fresh item per Follow element, so a tag missing from it leaves
							// that field at its default; uid is read past.
							item = new FavoriteItem();
							item.type = 1;
							while(followId != null)
							{
								if("fuid".equals(followId.getNodeName()))
								{
									item.followId = Integer.valueOf(followId.getFirstChild().getNodeValue());
								}
								else if("uid".equals(followId.getNodeName()))
								{

								}
								else if("fnickname".equals(followId.getNodeName()))
								{
									item.followNickName = followId.getFirstChild().getNodeValue();
								}
								followId = followId.getNextSibling();
							}
							list.add(item);
						}
						follow = follow.getNextSibling();
					}
				}
				else if("Favorites".equals(info.getNodeName()))
				{
					Node articles = info.getFirstChild();
					while(articles != null)
					{
						if("Favorite".equals(articles.getNodeName()))
						{
							article = articles.getFirstChild();
							item = new FavoriteItem();
							// Each Favorite becomes a type 2 item; ArticleId and ArticleType must
							// hold numeric text or the whole parse returns null.
							item.type = 2;
							while(article != null)
							{
								if("ArticleId".equals(article.getNodeName()))
								{
									item.favoriteId = Integer.valueOf(article.getFirstChild().getNodeValue());
								}
								else if("ArticleTitle".equals(article.getNodeName()))
								{
									item.favoriteTitle = article.getFirstChild().getNodeValue();
								}
								else if("ArticleType".equals(article.getNodeName()))
								{
									item.favoriteType = Integer.valueOf(article.getFirstChild().getNodeValue());
								}
								article = article.getNextSibling();
							}
							list.add(item);
						}
						articles = articles.getNextSibling();
					}
				}
				else if("Foods".equals(info.getNodeName()))
				{
					Node foods = info.getFirstChild();
					while(foods != null)
					{
						if("Food".equals(foods.getNodeName()))
						{
							foodid = foods.getFirstChild();
							item = new FavoriteItem();
							// Each Food becomes a type 3 item with only its id and name set.
							item.type = 3;
							while(foodid != null)
							{
								if("FoodId".equals(foodid.getNodeName()))
								{
									item.foodId = Integer.valueOf(foodid.getFirstChild().getNodeValue());
								}
								else if("FoodName".equals(foodid.getNodeName()))
								{
									item.foodName = foodid.getFirstChild().getNodeValue();
								}
								foodid = foodid.getNextSibling();
							}
							list.add(item);
						}
						foods = foods.getNextSibling();
					}
				}
				info = info.getNextSibling();
			}
			
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
