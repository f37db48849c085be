/*
 * Builds one home-screen card from already-parsed data: an int type picks the constructor path and
 * extractor that fill the shown title and the list of contents behind the card. The numbered types
 * 1, 2, 3, 5 and 7 equal the TYPE constants of the promotion, tip, news, promo-point-of-sale and
 * point-of-sale classes. Fixed constants mark the profile, instant-win and people-promotion cards.
 * getAction and getContentAction switch on the same type to tell the caller how to open the card
 * and with which target, and shouldExpand picks the types that show their list.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.content.Context;
import android.os.Build;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.fragment.InstantWinFragment;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoListFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserFragment;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeItem {
	/**
	 * Chooses the extractor at construction and the branch taken by getAction, getContentAction
	 * and shouldExpand; the point-of-sale constructor changes it from 5 to 7.
	 */
	private int type;
	private String title ="";
	private String extra ="";
	/**
	 * Filled from raw ArrayLists by casting, so each source must hold the content class its
	 * extractor expects.
	 */
	private ArrayList<AbsContent> list=new ArrayList<>();
	
	
	public static final int TYPE_PROFILO=99;
	public static final int TYPE_PROMO_PEOPLE=100;
	public static final int TYPE_IW=98;

	/**
	 * An empty source only logs an error, leaving the title "" and the list empty; otherwise the
	 * type chooses the extractor. Type 5 does nothing here because it needs the point-of-sale list
	 * of the three-argument constructor.
	 */
	public HomeItem(int type, ArrayList source) { // normale
		this.type=type;

		// if not empty
		if(source.size()>0){
			// switch by type
			switch (type) {
			case 0:
				extractClaim(source);
				title = list.get(0).getTitle();
				break;
			case 1:
				extractPromozionale(source);
				break;
			case 2:
				extractTip(source);
				break;
			case 3:
				extractNews(source);
				break;
			case 4:
				extractEventi(source);
				break;
			case 5:
				// see other constructor
				break;
			case TYPE_PROMO_PEOPLE:
				list=new ArrayList<>();
				extractPromoPeople(source);
				break;
			// Type 6 shows just the first source item under that item's own title.
			case 6:
				list.add((AbsContent) source.get(0));
				title = list.get(0).getTitle();
				break;
			default:
				break;
			}
		}else{
			L.e("HomeItem source empty");
		}
	}
	
	/**
	 * Only type 5 fills the card: it matches promotions to points of sale, then switches the type
	 * to 7, so later calls return "gmaps" and the point's address. Any other type leaves an empty
	 * card with an empty title.
	 */
	public HomeItem(int type, ArrayList source, ArrayList pv) { // specifica per
																// pv
		this.type=type;
		switch (type) {
		case 5:
			extractPromoPV(source, pv);
			this.type = 7;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Complete needs a logged-in user with a non-empty address and city and at least one booked
	 * device. A user who is not logged in, or has no data, gets the register-or-confirm title.
	 */
	public HomeItem(CrmUserDataV3 userData,Context ctx) {
		type=TYPE_PROFILO;
		if(CrmFeedHelper.getInstance(ctx).isUserLogged() && userData!=null){
		if (!userData.getIndirizzo().equals("") && !userData.getCitta().equals("") && userData.getPeopleDevicesServiceBooking().size()!=0)
		title="Il tuo profilo è completo";
		else{
		title="Il tuo profilo non è ancora completo";
		}}else{
           title="Registrati o conferma la tua email";
		}
    }
	
	/**
	 * The first campaign gives the banner title, and its id goes into extra for getContentAction.
	 * With none, a generic title is used and extra stays empty.
	 */
	public HomeItem(ArrayList<InstantWinV3> avaiableInstantWin) {
		type=TYPE_IW;
		
	if(avaiableInstantWin!=null&&avaiableInstantWin.size()>0){
		InstantWinV3 content = avaiableInstantWin.get(0);
		this.title=content.getBannerTitle();
		this.extra=""+content.getId();
	}else{
		this.title="Scopri Plus";
	}
	}
	
	/**
	 * Picks one tip at random, e.g. three tips and Math.random() 0.7 give index 2.
	 */
	private void extractTip(ArrayList source) {
		if (source.size() > 0) {
			list.add((AbsContent) source.get(randomWithRange(source.size())));
			title = list.get(0).getTitle();
		} else {
			title = "Non ci sono Tips per il tuo dispositivo";
		}
	}

	/**
	 * Same random single pick as extractTip, applied to the promotions.
	 */
	private void extractPromozionale(ArrayList source) {
		if (source.size() > 0) {
			list.add((AbsContent) source.get(randomWithRange(source.size())));
			title = list.get(0).getTitle();

		} else {
			title = "Non ci sono Accessori per il tuo dispositivo";
		}
	}

	/**
	 * Claims always take the first item rather than a random one.
	 */
	private void extractClaim(ArrayList source) {
		if (source.size() > 0) {
			list.add((AbsContent) source.get(0));
			title = list.get(0).getTitle();
		} else {
			title = "Non ci sono Claim per il tuo dispositivo";
		}
	}

	/**
	 * Keeps only unread news. The title gives their count, uses a singular form for exactly one,
	 * and falls back to a generic prompt when all are read.
	 */
	private void extractNews(ArrayList<ContentNews> source) {
		for (ContentNews n : source) {
			if (!n.isRead())
				list.add(n);
		}
		if (list.size() > 0) {
			title = list.size() > 1 ? "Ci sono <b>" + list.size()
					+ "</b> notizie non lette" : "C'è <b>una</b> nuova notizia";
		} else {
			title = "Leggi le ultime notizie da Samsung";
		}
	}

	/**
	 * Only counts unread promotions; the list stays empty because the constructor reset it. With
	 * nothing unread the title is null rather than a placeholder.
	 */
	private void extractPromoPeople(ArrayList<CrmPromotionV3> source) {
		int unreadCount=0;
		for (CrmPromotionV3 n : source) {
			if (!n.isRead())
				unreadCount++;
		}
		if (unreadCount > 0) {
			title = unreadCount > 1 ? "Ci sono <b>" +unreadCount
					+ " nuove</b> promozioni che potrebbero interessarti" : "C'è <b>una nuova</b> promozione che potrebbe interessarti";
		} else {
			title =null;
		}
	}
	
	
	
	/**
	 * Keeps events that have not ended and sorts them by distance from the user's location. It
	 * then takes at most five whose address equals that of the nearest event.
	 */
	private void extractEventi(ArrayList<ContentEvento> source) {
		ArrayList<ContentEvento> tmpList = new ArrayList<ContentEvento>();

		
		for (ContentEvento n : source) {
			if (!n.isEnded())
				tmpList.add(n);
		}
		
		// order by distance and keep up to 5 events at the same location as the nearest one
		Collections.sort(tmpList, ContentEvento.getDistanceComparator(App.getInstance().getUserLocation()));
		
		String localita=null;

		for (ContentEvento n : tmpList) {
			
			// The nearest event's address is the anchor, and only exact string matches are kept,
			// e.g. nearest-first events at X, Y, X keep the first and third.
			if(localita==null)
				localita=n.getAddress();
			
			if (localita.equals(n.getAddress()) && list.size() < 5)
				list.add(n);

		}
		
		// The kept events are reordered by the inverse date comparator, and the title names the
		// address of whichever comes first in that order.
		Collections.sort(list, ContentEvento.getDateComparatorInverse());
		
		if(localita!=null)
			localita.replace(",", "");

		if (list.size() > 0) {
			localita=list.get(0).getAddress();
			title = list.size() > 1 ? "Ci sono <b>" + list.size()
					+ "</b> eventi a " + localita : "C'è <b>un</b> nuovo evento a "
					+ localita;
		} else {
			title = "Scopri i prossimi eventi Samsung";
		}
	}

	/**
	 * match promo.pv - pv.pv
	 * 
	 * @param promoPvs
	 * @param pvs
	 */
	private void extractPromoPV(ArrayList<ContentPromoPV> promoPvs,
			ArrayList<ContentPV> pvs) {

		// Only the first promotion that lists points of sale is used; the break below ends the
		// loop after it.
		for (ContentPromoPV promo : promoPvs) {
			if (promo.hasPvs()) {

				int count = 0;
				List<ContentPV> tmplist = new ArrayList<ContentPV>();
				// Collects each known point whose id appears in the promotion; sorting after every
				// id keeps tmplist ordered by distance from the user.
				for (Integer pvid : promo.getPvs()) {
					for (ContentPV pv : pvs) {
						if (pv.getId()==pvid) {
							tmplist.add(pv);
							count++;
						}
					}
					//order by distance
					Collections.sort(tmplist, ContentPV
							.getDistanceComparator(App.getInstance()
									.getUserLocation()));
				}

				// The card keeps at most the two nearest matching points.
				if (tmplist.size() > 0)
					list.add(tmplist.get(0));
				if (tmplist.size() > 1)
					list.add(tmplist.get(1));

				// The plural wording counts list.size(), e.g. three matches still read "2 punti
				// vendita"; fewer than two matches, including none, take the singular wording.
				title = tmplist.size() > 1 ? list.size()
						+ " punti vendita vicino a te ti offrono <b>"
						+ promo.getTitle()
						+ "</b>"
						: "Un punto vendita vicino a te ti offre <b>"
								+ promo.getTitle() + "</b>";
				break;

			}
		}

	}

	public ArrayList<AbsContent> getList() {
		return list;
	}

	public String getTitle() {
		return title;
	}
	
	public boolean shouldExpand(){
			return (type==4||type==5||type==7||type==1);
	}

	/**
	 * Returns an index from 0 to max - 1, since Math.random() is below 1.
	 */
	int randomWithRange(int max) {
	    return (int)(Math.random() * max) ;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Types 0, 1 and 6 return the action of the content at pos, and 7 returns "gmaps". Type 5 and
	 * unknown types return null; the rest return "deeplink". Only types 0, 1 and 6 read pos.
	 */
	public String getAction(int pos) {
	
		String action =null;;
		switch (type) {
		case 0:
			action=	getList().get(pos).getAction();
			
			break;
			
		case 1:
			action=getList().get(pos).getAction();
			break;
			
		case 2:
			action="deeplink";		
			break;
			
		case 3:
			action="deeplink";
			break;
			
		case 4:
			action="deeplink";
			break;
		case 5:
			
			break;
		case 7:
			action="gmaps";
			break;
			
		case TYPE_PROMO_PEOPLE :
			action="deeplink";
			break;
			
		case 6:
			action=getList().get(pos).getAction();
			break;
	   case	TYPE_IW:
			action="deeplink";
			break;
			
			
		case	TYPE_PROFILO:
			action="deeplink";
			break;
			
		}
		return action;
	}
	
	
	/**
	 * Gives the target that pairs with getAction: a fragment simple name with an optional query,
	 * the content's own target, or for type 7 the point's address.
	 */
	public String getContentAction(int pos) {
		String action =null;;
		String str="";
		switch (type) {
		case 0:
			action=	getList().get(pos).getContentAction();
			
			break;
			
		case 1:
			action=	getList().get(pos).getContentAction();
			break;
			
		case 2:
			// E.g. content id 12 on model M gives "DetailFragment?id_detail=12&device_code=M".
			str="?id_detail="+getList().get(pos).getId()+"&device_code="+Build.MODEL;
			action=DetailFragment.class.getSimpleName()+str;		
			break;
			
		case 3:
			// str is still empty here, so the target is just the class name, as in the
			// people-promotion case.
			action=NewsTabFragment.class.getSimpleName()+str;
			break;
			
		case 4:
			str="?pager_position=2";
			action=HomeFragment.class.getSimpleName()+str;
			break;
		case 5:
			
			break;
		case 7:
			action=((ContentPV) getList().get(pos)).getAddress();
			break;
			
		case TYPE_PROMO_PEOPLE :
			action=PromoListFragment.class.getSimpleName()+str;
			break;
		case 6:
			action=getList().get(pos).getContentAction();
			break;
	   case	TYPE_IW:
			
		   // With no campaign, extra is empty and this yields "InstantWinFragment?id=".
		   action=InstantWinFragment.class.getSimpleName()+"?id="+extra;
			break;
			
			
		case	TYPE_PROFILO:
			action=UserFragment.class.getSimpleName();
			break;	

		}
		return action;
	}
	
	
	
	
}
