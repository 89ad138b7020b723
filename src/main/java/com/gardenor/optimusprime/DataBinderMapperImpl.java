/*
 * Maps Android layout resources to their data-binding classes, so that a binding object can be
 * built for a view inflated from one of 93 layouts. A layout resource id is first narrowed to a
 * dense internal number from 1 to 93 through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then sends
 * that number to one of two switch methods, in blocks of fifty. There the view's tag must equal
 * the layout's one expected tag string before the matching BindingImpl is constructed. getLayoutId
 * runs the reverse path, from a tag string to a resource id, through InnerLayoutIdLookup, and
 * convertBrIdToString resolves binding-variable ids through InnerBrLookup.
 */
package com.gardenor.optimusprime;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardenor.optimusprime.databinding.ActivityBasicBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityBookingBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityBookingConfirmationBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityBookingErrorBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityGiftCardBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityMainBindingImpl;
import com.gardenor.optimusprime.databinding.ActivitySplashBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityTicketStubBindingImpl;
import com.gardenor.optimusprime.databinding.ActivityTrailerBindingImpl;
import com.gardenor.optimusprime.databinding.DefaultListBindingImpl;
import com.gardenor.optimusprime.databinding.DefaultListHorizontalBindingImpl;
import com.gardenor.optimusprime.databinding.DialogAmountGiftCardBindingImpl;
import com.gardenor.optimusprime.databinding.DialogAttributeInfosBindingImpl;
import com.gardenor.optimusprime.databinding.DialogDatePickerBindingImpl;
import com.gardenor.optimusprime.databinding.DialogDisabilitiesInfosBindingImpl;
import com.gardenor.optimusprime.databinding.DialogInviteUserChangePswdBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentAddCardBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentAllTicketsBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentBookingErrorBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentCardHolderPagerBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentComingSoonBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentCreditCardFormBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentGalleryPagerBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentIceEmphasisBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentLoadingBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentLoginBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentMovieBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentMoviesBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentMyInfosBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentNowPlayingBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentPickLocationBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentPickSeatsBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentTheaterBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentTheatersBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentTicketEticketAndFoodBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentTicketFoodAndBeverageBindingImpl;
import com.gardenor.optimusprime.databinding.FragmentTicketReceiptBindingImpl;
import com.gardenor.optimusprime.databinding.ItemAdTicketBindingImpl;
import com.gardenor.optimusprime.databinding.ItemAttributeInfosBindingImpl;
import com.gardenor.optimusprime.databinding.ItemCancellationTicketBindingImpl;
import com.gardenor.optimusprime.databinding.ItemCardHolderBindingImpl;
import com.gardenor.optimusprime.databinding.ItemCardHolderEmptyBindingImpl;
import com.gardenor.optimusprime.databinding.ItemCheckoutUsedGiftCardBindingImpl;
import com.gardenor.optimusprime.databinding.ItemDateBindingImpl;
import com.gardenor.optimusprime.databinding.ItemEmergencyBindingImpl;
import com.gardenor.optimusprime.databinding.ItemFilterListMovieBindingImpl;
import com.gardenor.optimusprime.databinding.ItemGalleryListBindingImpl;
import com.gardenor.optimusprime.databinding.ItemGalleryPagerBindingImpl;
import com.gardenor.optimusprime.databinding.ItemGpayTicketBindingImpl;
import com.gardenor.optimusprime.databinding.ItemLegendBindingImpl;
import com.gardenor.optimusprime.databinding.ItemListErrorBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMoreLocationBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieAssociatedBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieCrewBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieGridBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieShowtimeHeaderBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieShowtimeRowBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieShowtimeSectionBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMovieShowtimeWarningBindingImpl;
import com.gardenor.optimusprime.databinding.ItemMyTicketsBindingImpl;
import com.gardenor.optimusprime.databinding.ItemNoAccountButRewardsBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderCheckoutConsentPrivacyBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderCheckoutEmailBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderCheckoutFooterBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderCheckoutHeaderBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderCheckoutTitleBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderLineBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderTicketFooterBindingImpl;
import com.gardenor.optimusprime.databinding.ItemOrderTicketQrcodeValidBindingImpl;
import com.gardenor.optimusprime.databinding.ItemPaymentBindingImpl;
import com.gardenor.optimusprime.databinding.ItemPricingBindingImpl;
import com.gardenor.optimusprime.databinding.ItemRowAutocompleteBindingImpl;
import com.gardenor.optimusprime.databinding.ItemSectionAutocompleteBindingImpl;
import com.gardenor.optimusprime.databinding.ItemSeparatorAutocompleteBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeEmptyBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeFilterBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeFilterEmptyBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeLoadingBindingImpl;
import com.gardenor.optimusprime.databinding.ItemShowtimeSuggestionBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterAttributeBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterDescriptionBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterFeaturingBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterPricingBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterPricingTitleBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterShowtimeHeaderBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterShowtimeRowBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterShowtimeSectionBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTheaterWithPictureBindingImpl;
import com.gardenor.optimusprime.databinding.ItemTicketBindingImpl;
import com.gardenor.optimusprime.databinding.WidgetChooseTheaterDialogFragmentItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper and overrides five of its methods. Each override reads only the static
 * tables declared in this class and the arguments it is given, so an instance holds no state of
 * its own. Any number of instances see the same data, and no call changes what a later call
 * returns. All four tables are filled in static initializers, so they are complete before the
 * first method can read them. The two nested tables are filled on their first use rather than when
 * this class loads.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1, not 0, because SparseIntArray.get returns 0 for a key it lacks, and
   * getDataBinder treats a result that is not above 0 as an unknown layout. A layout given the id
   * 0 here could never be bound, since its lookup would look the same as a miss.
   */
  private static final int LAYOUT_ACTIVITYBASIC = 1;

  /**
   * The ids run without gaps in the alphabetical order of the layout names: activity_, default_,
   * dialog_, fragment_, item_, then widget_. Inserting a new name in that order shifts every later
   * id up by one. That shift can carry a layout across the boundary between 50 and 51, so its case
   * would then have to move to the other helper method.
   */
  private static final int LAYOUT_ACTIVITYBOOKING = 2;

  private static final int LAYOUT_ACTIVITYBOOKINGCONFIRMATION = 3;

  private static final int LAYOUT_ACTIVITYBOOKINGERROR = 4;

  private static final int LAYOUT_ACTIVITYGIFTCARD = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYSPLASH = 7;

  private static final int LAYOUT_ACTIVITYTICKETSTUB = 8;

  private static final int LAYOUT_ACTIVITYTRAILER = 9;

  private static final int LAYOUT_DEFAULTLIST = 10;

  private static final int LAYOUT_DEFAULTLISTHORIZONTAL = 11;

  private static final int LAYOUT_DIALOGAMOUNTGIFTCARD = 12;

  private static final int LAYOUT_DIALOGATTRIBUTEINFOS = 13;

  private static final int LAYOUT_DIALOGDATEPICKER = 14;

  private static final int LAYOUT_DIALOGDISABILITIESINFOS = 15;

  private static final int LAYOUT_DIALOGINVITEUSERCHANGEPSWD = 16;

  private static final int LAYOUT_FRAGMENTADDCARD = 17;

  private static final int LAYOUT_FRAGMENTALLTICKETS = 18;

  private static final int LAYOUT_FRAGMENTBOOKINGERROR = 19;

  private static final int LAYOUT_FRAGMENTCARDHOLDERPAGER = 20;

  private static final int LAYOUT_FRAGMENTCOMINGSOON = 21;

  private static final int LAYOUT_FRAGMENTCREDITCARDFORM = 22;

  private static final int LAYOUT_FRAGMENTGALLERYPAGER = 23;

  private static final int LAYOUT_FRAGMENTICEEMPHASIS = 24;

  private static final int LAYOUT_FRAGMENTLOADING = 25;

  private static final int LAYOUT_FRAGMENTLOGIN = 26;

  private static final int LAYOUT_FRAGMENTMOVIE = 27;

  private static final int LAYOUT_FRAGMENTMOVIES = 28;

  private static final int LAYOUT_FRAGMENTMYINFOS = 29;

  private static final int LAYOUT_FRAGMENTNOWPLAYING = 30;

  private static final int LAYOUT_FRAGMENTPICKLOCATION = 31;

  private static final int LAYOUT_FRAGMENTPICKSEATS = 32;

  private static final int LAYOUT_FRAGMENTTHEATER = 33;

  private static final int LAYOUT_FRAGMENTTHEATERS = 34;

  private static final int LAYOUT_FRAGMENTTICKETETICKETANDFOOD = 35;

  private static final int LAYOUT_FRAGMENTTICKETFOODANDBEVERAGE = 36;

  private static final int LAYOUT_FRAGMENTTICKETRECEIPT = 37;

  private static final int LAYOUT_ITEMADTICKET = 38;

  private static final int LAYOUT_ITEMATTRIBUTEINFOS = 39;

  private static final int LAYOUT_ITEMCANCELLATIONTICKET = 40;

  private static final int LAYOUT_ITEMCARDHOLDER = 41;

  private static final int LAYOUT_ITEMCARDHOLDEREMPTY = 42;

  private static final int LAYOUT_ITEMCHECKOUTUSEDGIFTCARD = 43;

  private static final int LAYOUT_ITEMDATE = 44;

  private static final int LAYOUT_ITEMEMERGENCY = 45;

  private static final int LAYOUT_ITEMFILTERLISTMOVIE = 46;

  private static final int LAYOUT_ITEMGALLERYLIST = 47;

  private static final int LAYOUT_ITEMGALLERYPAGER = 48;

  private static final int LAYOUT_ITEMGPAYTICKET = 49;

  /**
   * ITEMLEGEND, at 50, is the last id that getDataBinder sends to internalGetViewDataBinding0,
   * because (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_ITEMLEGEND = 50;

  /**
   * ITEMLISTERROR, at 51, opens the second block, because (51 - 1) / 50 = 1, so its case lives in
   * internalGetViewDataBinding1 rather than in the first helper.
   */
  private static final int LAYOUT_ITEMLISTERROR = 51;

  private static final int LAYOUT_ITEMMORELOCATION = 52;

  private static final int LAYOUT_ITEMMOVIE = 53;

  private static final int LAYOUT_ITEMMOVIEASSOCIATED = 54;

  private static final int LAYOUT_ITEMMOVIECREW = 55;

  private static final int LAYOUT_ITEMMOVIEGRID = 56;

  private static final int LAYOUT_ITEMMOVIESHOWTIMEHEADER = 57;

  private static final int LAYOUT_ITEMMOVIESHOWTIMEROW = 58;

  private static final int LAYOUT_ITEMMOVIESHOWTIMESECTION = 59;

  private static final int LAYOUT_ITEMMOVIESHOWTIMEWARNING = 60;

  private static final int LAYOUT_ITEMMYTICKETS = 61;

  private static final int LAYOUT_ITEMNOACCOUNTBUTREWARDS = 62;

  private static final int LAYOUT_ITEMORDERCHECKOUTCONSENTPRIVACY = 63;

  private static final int LAYOUT_ITEMORDERCHECKOUTEMAIL = 64;

  private static final int LAYOUT_ITEMORDERCHECKOUTFOOTER = 65;

  private static final int LAYOUT_ITEMORDERCHECKOUTHEADER = 66;

  private static final int LAYOUT_ITEMORDERCHECKOUTTITLE = 67;

  private static final int LAYOUT_ITEMORDERLINE = 68;

  private static final int LAYOUT_ITEMORDERTICKETFOOTER = 69;

  private static final int LAYOUT_ITEMORDERTICKETQRCODEVALID = 70;

  private static final int LAYOUT_ITEMPAYMENT = 71;

  private static final int LAYOUT_ITEMPRICING = 72;

  private static final int LAYOUT_ITEMROWAUTOCOMPLETE = 73;

  private static final int LAYOUT_ITEMSECTIONAUTOCOMPLETE = 74;

  private static final int LAYOUT_ITEMSEPARATORAUTOCOMPLETE = 75;

  private static final int LAYOUT_ITEMSHOWTIME = 76;

  private static final int LAYOUT_ITEMSHOWTIMEEMPTY = 77;

  private static final int LAYOUT_ITEMSHOWTIMEFILTER = 78;

  private static final int LAYOUT_ITEMSHOWTIMEFILTEREMPTY = 79;

  private static final int LAYOUT_ITEMSHOWTIMELOADING = 80;

  private static final int LAYOUT_ITEMSHOWTIMESUGGESTION = 81;

  private static final int LAYOUT_ITEMTHEATER = 82;

  private static final int LAYOUT_ITEMTHEATERATTRIBUTE = 83;

  private static final int LAYOUT_ITEMTHEATERDESCRIPTION = 84;

  private static final int LAYOUT_ITEMTHEATERFEATURING = 85;

  private static final int LAYOUT_ITEMTHEATERPRICING = 86;

  private static final int LAYOUT_ITEMTHEATERPRICINGTITLE = 87;

  private static final int LAYOUT_ITEMTHEATERSHOWTIMEHEADER = 88;

  private static final int LAYOUT_ITEMTHEATERSHOWTIMEROW = 89;

  private static final int LAYOUT_ITEMTHEATERSHOWTIMESECTION = 90;

  private static final int LAYOUT_ITEMTHEATERWITHPICTURE = 91;

  private static final int LAYOUT_ITEMTICKET = 92;

  /**
   * The highest id, 93, also equals the initial capacity given to the two 93-entry tables. (93 -
   * 1) / 50 = 1 keeps it in the second block, and that block index stays 1 up to id 100. An id of
   * 101 would give index 2, which getDataBinder has no case for, so it would return null.
   */
  private static final int LAYOUT_WIDGETCHOOSETHEATERDIALOGFRAGMENTITEM = 93;

  /**
   * Keyed by the R.layout resource id and holding the internal id. Its get runs a binary search
   * over sorted keys, so each lookup among the 93 entries takes a handful of comparisons. A
   * resource id missing from this table makes both getDataBinder overloads return null rather than
   * throw, because the failed lookup yields 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(93);

  static {
    // Runs once, when the class is initialized, so both getDataBinder overloads always see the
    // full table. Each put pairs a resource id with the constant built from the same layout name.
    // Putting the same resource key twice would keep only the later value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_basic, LAYOUT_ACTIVITYBASIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking, LAYOUT_ACTIVITYBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking_confirmation, LAYOUT_ACTIVITYBOOKINGCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking_error, LAYOUT_ACTIVITYBOOKINGERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gift_card, LAYOUT_ACTIVITYGIFTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ticket_stub, LAYOUT_ACTIVITYTICKETSTUB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_trailer, LAYOUT_ACTIVITYTRAILER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.default_list, LAYOUT_DEFAULTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.default_list_horizontal, LAYOUT_DEFAULTLISTHORIZONTAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_amount_gift_card, LAYOUT_DIALOGAMOUNTGIFTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_attribute_infos, LAYOUT_DIALOGATTRIBUTEINFOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_date_picker, LAYOUT_DIALOGDATEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_disabilities_infos, LAYOUT_DIALOGDISABILITIESINFOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_invite_user_change_pswd, LAYOUT_DIALOGINVITEUSERCHANGEPSWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_card, LAYOUT_FRAGMENTADDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_all_tickets, LAYOUT_FRAGMENTALLTICKETS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_booking_error, LAYOUT_FRAGMENTBOOKINGERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_card_holder_pager, LAYOUT_FRAGMENTCARDHOLDERPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_coming_soon, LAYOUT_FRAGMENTCOMINGSOON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_credit_card_form, LAYOUT_FRAGMENTCREDITCARDFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gallery_pager, LAYOUT_FRAGMENTGALLERYPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ice_emphasis, LAYOUT_FRAGMENTICEEMPHASIS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_loading, LAYOUT_FRAGMENTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_movie, LAYOUT_FRAGMENTMOVIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_movies, LAYOUT_FRAGMENTMOVIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_infos, LAYOUT_FRAGMENTMYINFOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_now_playing, LAYOUT_FRAGMENTNOWPLAYING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pick_location, LAYOUT_FRAGMENTPICKLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pick_seats, LAYOUT_FRAGMENTPICKSEATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_theater, LAYOUT_FRAGMENTTHEATER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_theaters, LAYOUT_FRAGMENTTHEATERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ticket_eticket_and_food, LAYOUT_FRAGMENTTICKETETICKETANDFOOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ticket_food_and_beverage, LAYOUT_FRAGMENTTICKETFOODANDBEVERAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ticket_receipt, LAYOUT_FRAGMENTTICKETRECEIPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ad_ticket, LAYOUT_ITEMADTICKET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_attribute_infos, LAYOUT_ITEMATTRIBUTEINFOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_cancellation_ticket, LAYOUT_ITEMCANCELLATIONTICKET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_card_holder, LAYOUT_ITEMCARDHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_card_holder_empty, LAYOUT_ITEMCARDHOLDEREMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_checkout_used_gift_card, LAYOUT_ITEMCHECKOUTUSEDGIFTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_date, LAYOUT_ITEMDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_emergency, LAYOUT_ITEMEMERGENCY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_filter_list_movie, LAYOUT_ITEMFILTERLISTMOVIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_gallery_list, LAYOUT_ITEMGALLERYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_gallery_pager, LAYOUT_ITEMGALLERYPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_gpay_ticket, LAYOUT_ITEMGPAYTICKET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_legend, LAYOUT_ITEMLEGEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_list_error, LAYOUT_ITEMLISTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_more_location, LAYOUT_ITEMMORELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie, LAYOUT_ITEMMOVIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_associated, LAYOUT_ITEMMOVIEASSOCIATED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_crew, LAYOUT_ITEMMOVIECREW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_grid, LAYOUT_ITEMMOVIEGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_showtime_header, LAYOUT_ITEMMOVIESHOWTIMEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_showtime_row, LAYOUT_ITEMMOVIESHOWTIMEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_showtime_section, LAYOUT_ITEMMOVIESHOWTIMESECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_movie_showtime_warning, LAYOUT_ITEMMOVIESHOWTIMEWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_tickets, LAYOUT_ITEMMYTICKETS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_no_account_but_rewards, LAYOUT_ITEMNOACCOUNTBUTREWARDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_checkout_consent_privacy, LAYOUT_ITEMORDERCHECKOUTCONSENTPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_checkout_email, LAYOUT_ITEMORDERCHECKOUTEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_checkout_footer, LAYOUT_ITEMORDERCHECKOUTFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_checkout_header, LAYOUT_ITEMORDERCHECKOUTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_checkout_title, LAYOUT_ITEMORDERCHECKOUTTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_line, LAYOUT_ITEMORDERLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_ticket_footer, LAYOUT_ITEMORDERTICKETFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order_ticket_qrcode_valid, LAYOUT_ITEMORDERTICKETQRCODEVALID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_payment, LAYOUT_ITEMPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pricing, LAYOUT_ITEMPRICING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_row_autocomplete, LAYOUT_ITEMROWAUTOCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_section_autocomplete, LAYOUT_ITEMSECTIONAUTOCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_separator_autocomplete, LAYOUT_ITEMSEPARATORAUTOCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime, LAYOUT_ITEMSHOWTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime_empty, LAYOUT_ITEMSHOWTIMEEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime_filter, LAYOUT_ITEMSHOWTIMEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime_filter_empty, LAYOUT_ITEMSHOWTIMEFILTEREMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime_loading, LAYOUT_ITEMSHOWTIMELOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_showtime_suggestion, LAYOUT_ITEMSHOWTIMESUGGESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater, LAYOUT_ITEMTHEATER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_attribute, LAYOUT_ITEMTHEATERATTRIBUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_description, LAYOUT_ITEMTHEATERDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_featuring, LAYOUT_ITEMTHEATERFEATURING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_pricing, LAYOUT_ITEMTHEATERPRICING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_pricing_title, LAYOUT_ITEMTHEATERPRICINGTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_showtime_header, LAYOUT_ITEMTHEATERSHOWTIMEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_showtime_row, LAYOUT_ITEMTHEATERSHOWTIMEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_showtime_section, LAYOUT_ITEMTHEATERSHOWTIMESECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theater_with_picture, LAYOUT_ITEMTHEATERWITHPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ticket, LAYOUT_ITEMTICKET);
    // Last of the 93 entries. These puts, the 93 constants, the 93 switch cases and the 93 tag
    // entries in InnerLayoutIdLookup must describe the same set of layouts. Each table is read on
    // its own, and nothing compares them at runtime.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_choose_theater_dialog_fragment_item, LAYOUT_WIDGETCHOOSETHEATERDIALOGFRAGMENTITEM);
  }

  /**
   * Builds the binding for a single root view inflated from layoutId. Unknown layouts return null
   * at once, without the tag being read. For a known layout the tag must be present, and the
   * internal id picks which helper searches its cases. Example: R.layout.item_movie maps to 53,
   * and (53 - 1) / 50 = 1. internalGetViewDataBinding1 then compares the tag with
   * "layout/item_movie_0" and, on a match, returns a new ItemMovieBindingImpl built from component
   * and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for any resource id not put in the static block. No layout uses
    // 0 as its internal id, so 0 serves as the marker for "not found". Every stored value lies
    // between 1 and 93, so a negative result cannot occur.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of the 93. An untagged view of an
      // unknown layout therefore returns null instead of throwing.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag on a known layout is treated as an error, not a miss: the RuntimeException
        // stops the call before any helper runs. A tag that is non-null but wrong is caught later,
        // inside the case, by an IllegalArgumentException that names the layout.
        throw new RuntimeException("view must have a tag");
      }
      // the layouts are split into methods of 50 each
      int methodIndex = (localizedLayoutId - 1) / 50;
      // Subtracting 1 before the integer division by 50 maps ids 1 to 50 to index 0 and ids 51 to
      // 100 to index 1. Id 1 gives 0 / 50 = 0, id 50 gives 49 / 50 = 0, id 51 gives 50 / 50 = 1,
      // and id 93 gives 92 / 50 = 1. Without the subtraction, id 50 would land at index 1 and
      // match no case there.
      switch(methodIndex) {
        case 0: {
          // The tag read above is passed along, so the view is not asked for it a second time. The
          // case labels compare against the internal id, not against the resource id.
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          // Ids 51 to 93 arrive here. The switch has no default, so an index other than 0 or 1
          // skips both calls and ends at the return below.
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached when the layout is unknown, and when methodIndex is neither 0 nor 1. A null returned
    // by a helper because no case matched goes back to the caller from inside the switch, not from
    // this line.
    return null;
  }

  /**
   * Handles internal ids 1 to 50. Each case calls String.equals on the literal, so a tag that is
   * not a String, or a String that differs in any character, fails the test. A match constructs
   * the layout's BindingImpl from component and view. A mismatch throws IllegalArgumentException
   * with the layout name and the tag received. Every case either returns or throws, so no case can
   * fall through into the next.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Example: internal id 1 with the tag "layout/activity_basic_0" returns a new
      // ActivityBasicBindingImpl. The same id with "layout/activity_booking_0" throws, even though
      // that tag belongs to another known layout, because each case accepts only its own tag.
      case  LAYOUT_ACTIVITYBASIC: {
        if ("layout/activity_basic_0".equals(tag)) {
          return new ActivityBasicBindingImpl(component, view);
        }
        // The message is built by string concatenation, so a tag that is not a String shows up
        // through its toString(). The tag cannot be null here, because this private method is
        // called only from getDataBinder, which throws on a null tag first.
        throw new IllegalArgumentException("The tag for activity_basic is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBOOKING: {
        if ("layout/activity_booking_0".equals(tag)) {
          return new ActivityBookingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_booking is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBOOKINGCONFIRMATION: {
        if ("layout/activity_booking_confirmation_0".equals(tag)) {
          return new ActivityBookingConfirmationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_booking_confirmation is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBOOKINGERROR: {
        if ("layout/activity_booking_error_0".equals(tag)) {
          return new ActivityBookingErrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_booking_error is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYGIFTCARD: {
        if ("layout/activity_gift_card_0".equals(tag)) {
          return new ActivityGiftCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_gift_card is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMAIN: {
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSPLASH: {
        if ("layout/activity_splash_0".equals(tag)) {
          return new ActivitySplashBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYTICKETSTUB: {
        if ("layout/activity_ticket_stub_0".equals(tag)) {
          return new ActivityTicketStubBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_ticket_stub is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYTRAILER: {
        if ("layout/activity_trailer_0".equals(tag)) {
          return new ActivityTrailerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_trailer is invalid. Received: " + tag);
      }
      // A switch over int constants does not depend on the order of its cases. What matters is
      // that each case sits in the helper that its id's block selects.
      case  LAYOUT_DEFAULTLIST: {
        if ("layout/default_list_0".equals(tag)) {
          return new DefaultListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for default_list is invalid. Received: " + tag);
      }
      case  LAYOUT_DEFAULTLISTHORIZONTAL: {
        if ("layout/default_list_horizontal_0".equals(tag)) {
          return new DefaultListHorizontalBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for default_list_horizontal is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGAMOUNTGIFTCARD: {
        if ("layout/dialog_amount_gift_card_0".equals(tag)) {
          return new DialogAmountGiftCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_amount_gift_card is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGATTRIBUTEINFOS: {
        if ("layout/dialog_attribute_infos_0".equals(tag)) {
          return new DialogAttributeInfosBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_attribute_infos is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDATEPICKER: {
        if ("layout/dialog_date_picker_0".equals(tag)) {
          return new DialogDatePickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_date_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDISABILITIESINFOS: {
        if ("layout/dialog_disabilities_infos_0".equals(tag)) {
          return new DialogDisabilitiesInfosBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_disabilities_infos is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGINVITEUSERCHANGEPSWD: {
        if ("layout/dialog_invite_user_change_pswd_0".equals(tag)) {
          return new DialogInviteUserChangePswdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_invite_user_change_pswd is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTADDCARD: {
        if ("layout/fragment_add_card_0".equals(tag)) {
          return new FragmentAddCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_add_card is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTALLTICKETS: {
        if ("layout/fragment_all_tickets_0".equals(tag)) {
          return new FragmentAllTicketsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_all_tickets is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBOOKINGERROR: {
        if ("layout/fragment_booking_error_0".equals(tag)) {
          return new FragmentBookingErrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_booking_error is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCARDHOLDERPAGER: {
        if ("layout/fragment_card_holder_pager_0".equals(tag)) {
          return new FragmentCardHolderPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_card_holder_pager is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCOMINGSOON: {
        if ("layout/fragment_coming_soon_0".equals(tag)) {
          return new FragmentComingSoonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_coming_soon is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCREDITCARDFORM: {
        if ("layout/fragment_credit_card_form_0".equals(tag)) {
          return new FragmentCreditCardFormBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_credit_card_form is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGALLERYPAGER: {
        if ("layout/fragment_gallery_pager_0".equals(tag)) {
          return new FragmentGalleryPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_gallery_pager is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTICEEMPHASIS: {
        if ("layout/fragment_ice_emphasis_0".equals(tag)) {
          return new FragmentIceEmphasisBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ice_emphasis is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOADING: {
        if ("layout/fragment_loading_0".equals(tag)) {
          return new FragmentLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOGIN: {
        if ("layout/fragment_login_0".equals(tag)) {
          return new FragmentLoginBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMOVIE: {
        if ("layout/fragment_movie_0".equals(tag)) {
          return new FragmentMovieBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_movie is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMOVIES: {
        if ("layout/fragment_movies_0".equals(tag)) {
          return new FragmentMoviesBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_movies is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMYINFOS: {
        if ("layout/fragment_my_infos_0".equals(tag)) {
          return new FragmentMyInfosBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_infos is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNOWPLAYING: {
        if ("layout/fragment_now_playing_0".equals(tag)) {
          return new FragmentNowPlayingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_now_playing is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKLOCATION: {
        if ("layout/fragment_pick_location_0".equals(tag)) {
          return new FragmentPickLocationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pick_location is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPICKSEATS: {
        if ("layout/fragment_pick_seats_0".equals(tag)) {
          return new FragmentPickSeatsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pick_seats is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTHEATER: {
        if ("layout/fragment_theater_0".equals(tag)) {
          return new FragmentTheaterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_theater is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTHEATERS: {
        if ("layout/fragment_theaters_0".equals(tag)) {
          return new FragmentTheatersBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_theaters is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTICKETETICKETANDFOOD: {
        if ("layout/fragment_ticket_eticket_and_food_0".equals(tag)) {
          return new FragmentTicketEticketAndFoodBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ticket_eticket_and_food is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTICKETFOODANDBEVERAGE: {
        if ("layout/fragment_ticket_food_and_beverage_0".equals(tag)) {
          return new FragmentTicketFoodAndBeverageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ticket_food_and_beverage is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTICKETRECEIPT: {
        if ("layout/fragment_ticket_receipt_0".equals(tag)) {
          return new FragmentTicketReceiptBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_ticket_receipt is invalid. Received: " + tag);
      }
      // ITEMADTICKET, at 38, is the first of the item_ layouts. The item_ names run from here
      // through id 92, across both helpers, so the item_ group alone does not decide which helper
      // holds a case.
      case  LAYOUT_ITEMADTICKET: {
        if ("layout/item_ad_ticket_0".equals(tag)) {
          return new ItemAdTicketBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ad_ticket is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMATTRIBUTEINFOS: {
        if ("layout/item_attribute_infos_0".equals(tag)) {
          return new ItemAttributeInfosBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_attribute_infos is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCANCELLATIONTICKET: {
        if ("layout/item_cancellation_ticket_0".equals(tag)) {
          return new ItemCancellationTicketBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_cancellation_ticket is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCARDHOLDER: {
        if ("layout/item_card_holder_0".equals(tag)) {
          return new ItemCardHolderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_card_holder is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCARDHOLDEREMPTY: {
        if ("layout/item_card_holder_empty_0".equals(tag)) {
          return new ItemCardHolderEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_card_holder_empty is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCHECKOUTUSEDGIFTCARD: {
        if ("layout/item_checkout_used_gift_card_0".equals(tag)) {
          return new ItemCheckoutUsedGiftCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_checkout_used_gift_card is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDATE: {
        if ("layout/item_date_0".equals(tag)) {
          return new ItemDateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_date is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMEMERGENCY: {
        if ("layout/item_emergency_0".equals(tag)) {
          return new ItemEmergencyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_emergency is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFILTERLISTMOVIE: {
        if ("layout/item_filter_list_movie_0".equals(tag)) {
          return new ItemFilterListMovieBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_filter_list_movie is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGALLERYLIST: {
        if ("layout/item_gallery_list_0".equals(tag)) {
          return new ItemGalleryListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_gallery_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGALLERYPAGER: {
        if ("layout/item_gallery_pager_0".equals(tag)) {
          return new ItemGalleryPagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_gallery_pager is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMGPAYTICKET: {
        if ("layout/item_gpay_ticket_0".equals(tag)) {
          return new ItemGpayTicketBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_gpay_ticket is invalid. Received: " + tag);
      }
      // Id 50, the final case of this helper. A case placed here for an id of 51 or more could
      // never be reached, because getDataBinder sends those ids to internalGetViewDataBinding1.
      case  LAYOUT_ITEMLEGEND: {
        if ("layout/item_legend_0".equals(tag)) {
          return new ItemLegendBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_legend is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId matches none of the cases above. Every id from 1 to 50 has a
    // case, so ids routed here by getDataBinder do not get this far. Whatever this returns,
    // getDataBinder returns unchanged.
    return null;
  }

  /**
   * Handles internal ids 51 to 93 with the same rule per case as internalGetViewDataBinding0: the
   * exact tag builds the binding, and any other tag throws IllegalArgumentException. It holds 43
   * cases, so the block has room for seven more ids, up to 100. Beyond that, getDataBinder's
   * division would route a new id to an index that has no helper.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Example: R.layout.item_list_error maps to 51, and (51 - 1) / 50 = 1, so this first case
      // here receives it, not the last case of the previous helper.
      case  LAYOUT_ITEMLISTERROR: {
        if ("layout/item_list_error_0".equals(tag)) {
          return new ItemListErrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_list_error is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMORELOCATION: {
        if ("layout/item_more_location_0".equals(tag)) {
          return new ItemMoreLocationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_more_location is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIE: {
        if ("layout/item_movie_0".equals(tag)) {
          return new ItemMovieBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIEASSOCIATED: {
        if ("layout/item_movie_associated_0".equals(tag)) {
          return new ItemMovieAssociatedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_associated is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIECREW: {
        if ("layout/item_movie_crew_0".equals(tag)) {
          return new ItemMovieCrewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_crew is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIEGRID: {
        if ("layout/item_movie_grid_0".equals(tag)) {
          return new ItemMovieGridBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_grid is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIESHOWTIMEHEADER: {
        if ("layout/item_movie_showtime_header_0".equals(tag)) {
          return new ItemMovieShowtimeHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_showtime_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIESHOWTIMEROW: {
        if ("layout/item_movie_showtime_row_0".equals(tag)) {
          return new ItemMovieShowtimeRowBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_showtime_row is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIESHOWTIMESECTION: {
        if ("layout/item_movie_showtime_section_0".equals(tag)) {
          return new ItemMovieShowtimeSectionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_showtime_section is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMOVIESHOWTIMEWARNING: {
        if ("layout/item_movie_showtime_warning_0".equals(tag)) {
          return new ItemMovieShowtimeWarningBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_movie_showtime_warning is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMYTICKETS: {
        if ("layout/item_my_tickets_0".equals(tag)) {
          return new ItemMyTicketsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_my_tickets is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMNOACCOUNTBUTREWARDS: {
        if ("layout/item_no_account_but_rewards_0".equals(tag)) {
          return new ItemNoAccountButRewardsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_no_account_but_rewards is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERCHECKOUTCONSENTPRIVACY: {
        if ("layout/item_order_checkout_consent_privacy_0".equals(tag)) {
          return new ItemOrderCheckoutConsentPrivacyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_checkout_consent_privacy is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERCHECKOUTEMAIL: {
        if ("layout/item_order_checkout_email_0".equals(tag)) {
          return new ItemOrderCheckoutEmailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_checkout_email is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERCHECKOUTFOOTER: {
        if ("layout/item_order_checkout_footer_0".equals(tag)) {
          return new ItemOrderCheckoutFooterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_checkout_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERCHECKOUTHEADER: {
        if ("layout/item_order_checkout_header_0".equals(tag)) {
          return new ItemOrderCheckoutHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_checkout_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERCHECKOUTTITLE: {
        if ("layout/item_order_checkout_title_0".equals(tag)) {
          return new ItemOrderCheckoutTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_checkout_title is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERLINE: {
        if ("layout/item_order_line_0".equals(tag)) {
          return new ItemOrderLineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_line is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERTICKETFOOTER: {
        if ("layout/item_order_ticket_footer_0".equals(tag)) {
          return new ItemOrderTicketFooterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_ticket_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMORDERTICKETQRCODEVALID: {
        if ("layout/item_order_ticket_qrcode_valid_0".equals(tag)) {
          return new ItemOrderTicketQrcodeValidBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_order_ticket_qrcode_valid is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPAYMENT: {
        if ("layout/item_payment_0".equals(tag)) {
          return new ItemPaymentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_payment is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPRICING: {
        if ("layout/item_pricing_0".equals(tag)) {
          return new ItemPricingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_pricing is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMROWAUTOCOMPLETE: {
        if ("layout/item_row_autocomplete_0".equals(tag)) {
          return new ItemRowAutocompleteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_row_autocomplete is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSECTIONAUTOCOMPLETE: {
        if ("layout/item_section_autocomplete_0".equals(tag)) {
          return new ItemSectionAutocompleteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_section_autocomplete is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSEPARATORAUTOCOMPLETE: {
        if ("layout/item_separator_autocomplete_0".equals(tag)) {
          return new ItemSeparatorAutocompleteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_separator_autocomplete is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIME: {
        if ("layout/item_showtime_0".equals(tag)) {
          return new ItemShowtimeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIMEEMPTY: {
        if ("layout/item_showtime_empty_0".equals(tag)) {
          return new ItemShowtimeEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime_empty is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIMEFILTER: {
        if ("layout/item_showtime_filter_0".equals(tag)) {
          return new ItemShowtimeFilterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime_filter is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIMEFILTEREMPTY: {
        if ("layout/item_showtime_filter_empty_0".equals(tag)) {
          return new ItemShowtimeFilterEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime_filter_empty is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIMELOADING: {
        if ("layout/item_showtime_loading_0".equals(tag)) {
          return new ItemShowtimeLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSHOWTIMESUGGESTION: {
        if ("layout/item_showtime_suggestion_0".equals(tag)) {
          return new ItemShowtimeSuggestionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_showtime_suggestion is invalid. Received: " + tag);
      }
      // Id 82 gives (82 - 1) / 50 = 1. The tag "layout/item_theater_0" shares its start with
      // "layout/item_theater_attribute_0" and the other item_theater tags. equals compares whole
      // strings, though, so the shared prefix never lets one of those tags pass this case.
      case  LAYOUT_ITEMTHEATER: {
        if ("layout/item_theater_0".equals(tag)) {
          return new ItemTheaterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERATTRIBUTE: {
        if ("layout/item_theater_attribute_0".equals(tag)) {
          return new ItemTheaterAttributeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_attribute is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERDESCRIPTION: {
        if ("layout/item_theater_description_0".equals(tag)) {
          return new ItemTheaterDescriptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_description is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERFEATURING: {
        if ("layout/item_theater_featuring_0".equals(tag)) {
          return new ItemTheaterFeaturingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_featuring is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERPRICING: {
        if ("layout/item_theater_pricing_0".equals(tag)) {
          return new ItemTheaterPricingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_pricing is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERPRICINGTITLE: {
        if ("layout/item_theater_pricing_title_0".equals(tag)) {
          return new ItemTheaterPricingTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_pricing_title is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERSHOWTIMEHEADER: {
        if ("layout/item_theater_showtime_header_0".equals(tag)) {
          return new ItemTheaterShowtimeHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_showtime_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERSHOWTIMEROW: {
        if ("layout/item_theater_showtime_row_0".equals(tag)) {
          return new ItemTheaterShowtimeRowBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_showtime_row is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERSHOWTIMESECTION: {
        if ("layout/item_theater_showtime_section_0".equals(tag)) {
          return new ItemTheaterShowtimeSectionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_showtime_section is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEATERWITHPICTURE: {
        if ("layout/item_theater_with_picture_0".equals(tag)) {
          return new ItemTheaterWithPictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theater_with_picture is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTICKET: {
        if ("layout/item_ticket_0".equals(tag)) {
          return new ItemTicketBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_ticket is invalid. Received: " + tag);
      }
      // Id 93, the highest in use. The layout name must be spelled the same way in this tag, in
      // the error message, and in both lookup tables. getLayoutId returns this layout's resource
      // id only for the exact tag listed in InnerLayoutIdLookup.
      case  LAYOUT_WIDGETCHOOSETHEATERDIALOGFRAGMENTITEM: {
        if ("layout/widget_choose_theater_dialog_fragment_item_0".equals(tag)) {
          return new WidgetChooseTheaterDialogFragmentItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for widget_choose_theater_dialog_fragment_item is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId falls outside the 43 cases above. Ids 51 to 93 each have a
    // case, so none of them ends here.
    return null;
  }

  /**
   * Variant that takes an array of root views instead of one view. It returns null for a null or
   * empty array, and for any resource id not in INTERNAL_LAYOUT_ID_LOOKUP. For a known layout it
   * requires views[0] to carry a tag, and throws RuntimeException if it has none. Later elements
   * of the array are never read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The length check comes before views[0] is read, so an empty array cannot raise
    // ArrayIndexOutOfBoundsException. A non-empty array whose first element is null still fails
    // with a NullPointerException at getTag().
    if(views == null || views.length == 0) {
      return null;
    }
    // Same narrowing as in the single-view overload: 0 means the resource id has no entry, and the
    // method returns null without reading any tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // Reached both for unknown layouts and for known layouts whose first view is tagged. A caller
    // cannot tell these two outcomes apart from the return value.
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its R.layout id, through InnerLayoutIdLookup.
   * A null tag and a tag not in the map both give 0. For example, "layout/item_ticket_0" returns
   * R.layout.item_ticket, while "layout/item_ticket" without the suffix returns 0, because HashMap
   * matches whole keys only.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap accepts a null key, so get(null) alone would also end in 0. The early exit also
    // keeps a null tag from being the reason InnerLayoutIdLookup is initialized.
    if (tag == null) {
      return 0;
    }
    // The first call here initializes InnerLayoutIdLookup and fills its 93 entries; later calls
    // reuse that map. The value comes back as a boxed Integer, which may be null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing key is turned into 0
    // first, which matches the result for a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name through InnerBrLookup: 4 gives "viewModel" and 0
   * gives "_all". Any id outside 0 to 4, including a negative one, gives null, because
   * SparseArray.get returns null for an absent key. No exception is thrown.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call initializes InnerBrLookup. Each lookup is a binary search over its five
    // sorted keys, and the result is passed back as it is, null included.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on every call, holding a new instance of the base adapters mapper from
   * androidx.databinding.library. Nothing is cached, so repeated calls yield distinct lists and
   * distinct mapper objects. The capacity of 1 matches the single add.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Written with its full package name because that class's simple name, DataBinderMapperImpl,
    // is the same as this class's own. An import of it would clash with the class being declared.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the names of binding variables keyed by their int ids. As a static nested class it is
   * initialized on first use, which in this file happens only inside convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 5 matches the five puts below, so they fit in the arrays allocated at
     * construction.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Keys run from 0 to 4 without gaps. convertBrIdToString returns a name for each of them and
      // null for every other int.
      sKeys.put(0, "_all");
      sKeys.put(1, "buildConfig");
      sKeys.put(2, "config");
      sKeys.put(3, "isVisible");
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * Maps each root-view tag string to its R.layout id for getLayoutId, and is initialized on first
   * access. Its keys are exactly the strings the switch cases accept. Each value is a resource id
   * that INTERNAL_LAYOUT_ID_LOOKUP uses as a key. So a tag resolved here and passed back as
   * layoutId reaches the one case that accepts that same tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * With an initial capacity of 93, HashMap rounds its table up to 128 buckets. At the default
     * load factor of 0.75 it resizes only after 96 entries, so the 93 puts below never trigger a
     * resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(93);

    static {
      // Example round trip: getLayoutId("layout/activity_basic_0") returns
      // R.layout.activity_basic. INTERNAL_LAYOUT_ID_LOOKUP maps that to 1, and (1 - 1) / 50 = 0,
      // so the first case of internalGetViewDataBinding0 accepts the same tag.
      sKeys.put("layout/activity_basic_0", R.layout.activity_basic);
      sKeys.put("layout/activity_booking_0", R.layout.activity_booking);
      sKeys.put("layout/activity_booking_confirmation_0", R.layout.activity_booking_confirmation);
      sKeys.put("layout/activity_booking_error_0", R.layout.activity_booking_error);
      sKeys.put("layout/activity_gift_card_0", R.layout.activity_gift_card);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_ticket_stub_0", R.layout.activity_ticket_stub);
      sKeys.put("layout/activity_trailer_0", R.layout.activity_trailer);
      sKeys.put("layout/default_list_0", R.layout.default_list);
      sKeys.put("layout/default_list_horizontal_0", R.layout.default_list_horizontal);
      sKeys.put("layout/dialog_amount_gift_card_0", R.layout.dialog_amount_gift_card);
      sKeys.put("layout/dialog_attribute_infos_0", R.layout.dialog_attribute_infos);
      sKeys.put("layout/dialog_date_picker_0", R.layout.dialog_date_picker);
      sKeys.put("layout/dialog_disabilities_infos_0", R.layout.dialog_disabilities_infos);
      sKeys.put("layout/dialog_invite_user_change_pswd_0", R.layout.dialog_invite_user_change_pswd);
      sKeys.put("layout/fragment_add_card_0", R.layout.fragment_add_card);
      sKeys.put("layout/fragment_all_tickets_0", R.layout.fragment_all_tickets);
      sKeys.put("layout/fragment_booking_error_0", R.layout.fragment_booking_error);
      sKeys.put("layout/fragment_card_holder_pager_0", R.layout.fragment_card_holder_pager);
      sKeys.put("layout/fragment_coming_soon_0", R.layout.fragment_coming_soon);
      sKeys.put("layout/fragment_credit_card_form_0", R.layout.fragment_credit_card_form);
      sKeys.put("layout/fragment_gallery_pager_0", R.layout.fragment_gallery_pager);
      sKeys.put("layout/fragment_ice_emphasis_0", R.layout.fragment_ice_emphasis);
      sKeys.put("layout/fragment_loading_0", R.layout.fragment_loading);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_movie_0", R.layout.fragment_movie);
      sKeys.put("layout/fragment_movies_0", R.layout.fragment_movies);
      sKeys.put("layout/fragment_my_infos_0", R.layout.fragment_my_infos);
      sKeys.put("layout/fragment_now_playing_0", R.layout.fragment_now_playing);
      sKeys.put("layout/fragment_pick_location_0", R.layout.fragment_pick_location);
      sKeys.put("layout/fragment_pick_seats_0", R.layout.fragment_pick_seats);
      sKeys.put("layout/fragment_theater_0", R.layout.fragment_theater);
      sKeys.put("layout/fragment_theaters_0", R.layout.fragment_theaters);
      sKeys.put("layout/fragment_ticket_eticket_and_food_0", R.layout.fragment_ticket_eticket_and_food);
      sKeys.put("layout/fragment_ticket_food_and_beverage_0", R.layout.fragment_ticket_food_and_beverage);
      sKeys.put("layout/fragment_ticket_receipt_0", R.layout.fragment_ticket_receipt);
      sKeys.put("layout/item_ad_ticket_0", R.layout.item_ad_ticket);
      sKeys.put("layout/item_attribute_infos_0", R.layout.item_attribute_infos);
      sKeys.put("layout/item_cancellation_ticket_0", R.layout.item_cancellation_ticket);
      sKeys.put("layout/item_card_holder_0", R.layout.item_card_holder);
      sKeys.put("layout/item_card_holder_empty_0", R.layout.item_card_holder_empty);
      sKeys.put("layout/item_checkout_used_gift_card_0", R.layout.item_checkout_used_gift_card);
      sKeys.put("layout/item_date_0", R.layout.item_date);
      sKeys.put("layout/item_emergency_0", R.layout.item_emergency);
      sKeys.put("layout/item_filter_list_movie_0", R.layout.item_filter_list_movie);
      sKeys.put("layout/item_gallery_list_0", R.layout.item_gallery_list);
      sKeys.put("layout/item_gallery_pager_0", R.layout.item_gallery_pager);
      sKeys.put("layout/item_gpay_ticket_0", R.layout.item_gpay_ticket);
      sKeys.put("layout/item_legend_0", R.layout.item_legend);
      sKeys.put("layout/item_list_error_0", R.layout.item_list_error);
      sKeys.put("layout/item_more_location_0", R.layout.item_more_location);
      sKeys.put("layout/item_movie_0", R.layout.item_movie);
      sKeys.put("layout/item_movie_associated_0", R.layout.item_movie_associated);
      sKeys.put("layout/item_movie_crew_0", R.layout.item_movie_crew);
      sKeys.put("layout/item_movie_grid_0", R.layout.item_movie_grid);
      sKeys.put("layout/item_movie_showtime_header_0", R.layout.item_movie_showtime_header);
      sKeys.put("layout/item_movie_showtime_row_0", R.layout.item_movie_showtime_row);
      sKeys.put("layout/item_movie_showtime_section_0", R.layout.item_movie_showtime_section);
      sKeys.put("layout/item_movie_showtime_warning_0", R.layout.item_movie_showtime_warning);
      sKeys.put("layout/item_my_tickets_0", R.layout.item_my_tickets);
      sKeys.put("layout/item_no_account_but_rewards_0", R.layout.item_no_account_but_rewards);
      sKeys.put("layout/item_order_checkout_consent_privacy_0", R.layout.item_order_checkout_consent_privacy);
      sKeys.put("layout/item_order_checkout_email_0", R.layout.item_order_checkout_email);
      sKeys.put("layout/item_order_checkout_footer_0", R.layout.item_order_checkout_footer);
      sKeys.put("layout/item_order_checkout_header_0", R.layout.item_order_checkout_header);
      sKeys.put("layout/item_order_checkout_title_0", R.layout.item_order_checkout_title);
      sKeys.put("layout/item_order_line_0", R.layout.item_order_line);
      sKeys.put("layout/item_order_ticket_footer_0", R.layout.item_order_ticket_footer);
      sKeys.put("layout/item_order_ticket_qrcode_valid_0", R.layout.item_order_ticket_qrcode_valid);
      sKeys.put("layout/item_payment_0", R.layout.item_payment);
      sKeys.put("layout/item_pricing_0", R.layout.item_pricing);
      sKeys.put("layout/item_row_autocomplete_0", R.layout.item_row_autocomplete);
      sKeys.put("layout/item_section_autocomplete_0", R.layout.item_section_autocomplete);
      sKeys.put("layout/item_separator_autocomplete_0", R.layout.item_separator_autocomplete);
      sKeys.put("layout/item_showtime_0", R.layout.item_showtime);
      sKeys.put("layout/item_showtime_empty_0", R.layout.item_showtime_empty);
      sKeys.put("layout/item_showtime_filter_0", R.layout.item_showtime_filter);
      sKeys.put("layout/item_showtime_filter_empty_0", R.layout.item_showtime_filter_empty);
      sKeys.put("layout/item_showtime_loading_0", R.layout.item_showtime_loading);
      sKeys.put("layout/item_showtime_suggestion_0", R.layout.item_showtime_suggestion);
      sKeys.put("layout/item_theater_0", R.layout.item_theater);
      sKeys.put("layout/item_theater_attribute_0", R.layout.item_theater_attribute);
      sKeys.put("layout/item_theater_description_0", R.layout.item_theater_description);
      sKeys.put("layout/item_theater_featuring_0", R.layout.item_theater_featuring);
      sKeys.put("layout/item_theater_pricing_0", R.layout.item_theater_pricing);
      sKeys.put("layout/item_theater_pricing_title_0", R.layout.item_theater_pricing_title);
      sKeys.put("layout/item_theater_showtime_header_0", R.layout.item_theater_showtime_header);
      sKeys.put("layout/item_theater_showtime_row_0", R.layout.item_theater_showtime_row);
      sKeys.put("layout/item_theater_showtime_section_0", R.layout.item_theater_showtime_section);
      sKeys.put("layout/item_theater_with_picture_0", R.layout.item_theater_with_picture);
      sKeys.put("layout/item_ticket_0", R.layout.item_ticket);
      // Last of the 93 entries. A tag accepted by a switch case but missing here would still bind
      // through getDataBinder, yet getLayoutId would return 0 for it.
      sKeys.put("layout/widget_choose_theater_dialog_fragment_item_0", R.layout.widget_choose_theater_dialog_fragment_item);
    }
  }
}
