/*
 * Turns a fragment's simple class name into an AbsFragmentV3 to show, then records a screen-view
 * event for it. Most names first look in the given FragmentManager for a fragment tagged with that
 * same name and reuse it; otherwise a new instance is built. The four catalogue names,
 * DetailFragment, NewsTabFragment and ChangePswFragment always get a fresh instance. The result
 * and whether it was reused are kept in two static fields that every call overwrites. Only freshly
 * built fragments receive the caller's Bundle.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.fragment.InstantWinFragment;
import com.samsung.overmob.mygalaxy.fragment.ListFragment;
import com.samsung.overmob.mygalaxy.fragment.PdfFragment;
import com.samsung.overmob.mygalaxy.fragment.ProximityFragment;
import com.samsung.overmob.mygalaxy.fragment.SettingFragment;
import com.samsung.overmob.mygalaxy.fragment.SocialFragment;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.fragment.WizardFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.ContattaciFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.DiagnosticaFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.PersonalAssistantFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.ServiceVoipFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueHomeFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSubCategoryFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.ProfilazioneFragment;
import com.samsung.overmob.mygalaxy.fragment.ecosistema.EcosistemaTabFragment;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ChangePswFragment;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ProductAddFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoListFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserDataFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserProductFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserPswFragment;
import com.samsung.overmob.mygalaxy.utils.L;

public class FragmentFactoryV3
{
	/**
	 * True when the last call returned a fragment found in the FragmentManager. It decides whether
	 * the arguments Bundle is attached. Every branch assigns it before it is read.
	 */
	private static boolean		fromMemory	= true;
	/**
	 * Holds the fragment chosen by the latest call and is returned as-is. Each call replaces it,
	 * so callers should keep their own reference.
	 */
	private static AbsFragmentV3	fragment		= null;

	/**
	 * Branches are matched with String.equals against getSimpleName(), so a reused fragment must
	 * have been added with exactly that simple name as its tag. A null className throws
	 * NullPointerException on the first equals. If the tagged fragment is not an AbsFragmentV3,
	 * the cast throws ClassCastException.
	 */
	public static AbsFragmentV3 create(FragmentManager fm, String className, Bundle args)
	{
		// Catalogue screens always get a new instance whatever the lookup finds, so fromMemory is
		// false and args are always applied.
		if (className.equals(CatalogueHomeFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			fromMemory = false;
			fragment = new CatalogueHomeFragment();
		}
		else if (className.equals(CatalogueSegmentFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			fromMemory = false;
			fragment = new CatalogueSegmentFragment();
		}
		else if (className.equals(CatalogueSubCategoryFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			fromMemory = false;
			fragment = new CatalogueSubCategoryFragment();
		}
		else if (className.equals(CatalogueProductFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			fromMemory = false;
			fragment = new CatalogueProductFragment();
		}
		else if (className.equals(ProximityFragment.class.getSimpleName()))
		{
			// Reuse pattern shared by most branches: a fragment already tagged with this name is
			// returned unchanged; otherwise a new one is created.
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ProximityFragment();
			}
		}
		else if (className.equals(SettingFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new SettingFragment();
			}
		}

		else if (className.equals(InstantWinFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new InstantWinFragment();
			}
		}

		else if (className.equals(PdfFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new PdfFragment();
			}
		}
		else if (className.equals(HomeFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new HomeFragment();
			}
		}

		else if (className.equals(WizardFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new WizardFragment();
			}
		}

		else if (className.equals(MyLoginFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new MyLoginFragment();
			}
		}
		else if (className.equals(DiagnosticaFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new DiagnosticaFragment();
			}
		}
		else if (className.equals(WebViewFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new WebViewFragment();
			}
		}
		else if (className.equals(ServiceVoipFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ServiceVoipFragment();
			}
		}
		else if (className.equals(ListFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ListFragment();
			}
		}
		else if (className.equals(DetailFragment.class.getSimpleName()))
		{
			// No lookup here, so every request builds a new DetailFragment carrying the given
			// args.
			fromMemory = false;
			fragment = new DetailFragment();
		}
		else if (className.equals(UserFragment.class.getSimpleName()))
		{
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new UserFragment();

			}
		}
		else if (className.equals(UserDataFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new UserDataFragment();

			}
		}
		else if (className.equals(PersonalAssistantFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new PersonalAssistantFragment();

			}
		}
		else if (className.equals(UserProductFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new UserProductFragment();

			}
		}

		else if (className.equals(UserPswFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new UserPswFragment();

			}
		}
		else if (className.equals(PromoListFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new PromoListFragment();

			}
		}
		else if (className.equals(PromoFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new PromoFragment();
			}
		}
		else if (className.equals(SocialFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new SocialFragment();
			}
		}
		else if (className.equals(EcosistemaTabFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new EcosistemaTabFragment();
			}
		}
		else if (className.equals(ProductAddFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ProductAddFragment();
			}
		}

		else if (className.equals(ProfilazioneFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ProfilazioneFragment();
			}
		}
		else if (className.equals(ContattaciFragment.class.getSimpleName()))
		{
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new ContattaciFragment();
			}
		}
		else if (className.equals(NewsTabFragment.class.getSimpleName()))
		{
			// NewsTabFragment and ChangePswFragment are likewise always recreated without a tag
			// lookup.
			fromMemory = false;
			fragment = new NewsTabFragment();
		}
		else if (className.equals(ChangePswFragment.class.getSimpleName()))
		{
			fromMemory = false;
			fragment = new ChangePswFragment();
		}
		else
		{
			// Fallback for names not listed above. Any AbsFragmentV3 already tagged with the name
			// is reused. Otherwise HomeFragment is built. For example, an unlisted name with no
			// tagged fragment yields a new HomeFragment with args attached.
			fromMemory = false;
			AbsFragmentV3 f = (AbsFragmentV3) fm.findFragmentByTag(className);
			if (f != null)
			{
				fromMemory = true;
				fragment = f;
			}
			else
			{
				fromMemory = false;
				fragment = new HomeFragment();
			}
		}

		// A reused fragment keeps the arguments it already had; the passed Bundle is ignored for
		// it.
		if (!fromMemory)
		{
			fragment.setArguments(args);
		}

		// The tracking event fires on every call, for reused and new fragments alike, using the
		// fragment's own getFragmentName() rather than className.
		GaTrackingManager.trackScreen("Schermata " + fragment.getFragmentName());
		L.d("Trackkato: Schermata " + fragment.getFragmentName());

		return fragment;
	}

}
