/*
 * Resolves data-binding objects for this module's layouts. getDataBinder translates an R.layout id
 * into a small internal number through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag
 * against the expected layout/name_0 string, and constructs the matching binding class.
 * getLayoutId runs the reverse path, from a tag string to an R.layout id, through
 * InnerLayoutIdLookup, and convertBrIdToString names variable ids through InnerBrLookup.
 * collectDependencies returns further mappers. All tables are static and filled once in static
 * initialisers.
 */
package com.obrorix.healthmonitor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AuraGuideBindingImpl;
import app.databinding.AuraGuideBindingLandImpl;
import app.databinding.AuraHelpBindingImpl;
import app.databinding.AuraInfoBindingImpl;
import app.databinding.FragmentSpo2CalibrationBindingImpl;
import app.databinding.CareGuideItemBindingImpl;
import app.databinding.ContentTopbarBinding;
import app.databinding.DeviceIconBindingImpl;
import app.databinding.FragmentAuraHistoryBindingImpl;
import app.databinding.FragmentInfoHeartrateBindingImpl;
import app.databinding.FragmentInfoTemperatureBindingImpl;
import app.databinding.FragmentRegulatoryBindingImpl;
import app.databinding.FragmentSettingsBindingImpl;
import app.databinding.HowToUseE4Binding;
import app.databinding.IndicatorItemBindingImpl;
import app.databinding.InfoWearingTimeBindingImpl;
import app.databinding.ItemTimerBinding;
import app.databinding.ItemTitledBinding;
import app.databinding.LoginManualBinding;
import app.databinding.LoginOptionsBinding;
import app.databinding.MetricCardBindingImpl;
import app.databinding.NotificationSettingsBindingImpl;
import app.databinding.OnboardingPageBindingImpl;
import app.databinding.PairingBinding;
import app.databinding.PdfActivityBinding;
import app.databinding.RealtimeBinding;
import app.databinding.ReportBindingImpl;
import app.databinding.SelectDeviceDialogBindingImpl;
import app.databinding.SensorStatusBindingImpl;
import app.databinding.SeparatorBinding;
import app.databinding.SettingsBinding;
import app.databinding.SplashStatusBindingImpl;
import app.databinding.StatusBindingImpl;
import app.databinding.StatusCardBindingImpl;
import app.databinding.TextItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
    
  /**
   * Internal numbers run from 1 to 35 with no gaps. 0 is left unused because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as an unknown layout.
   */
  private static final int LAYOUT_DIALOGSELECTDEVICE = 1;

  private static final int LAYOUT_FRAGMENTAURAGUIDE = 2;

  private static final int LAYOUT_FRAGMENTAURAHISTORY = 3;

  private static final int LAYOUT_FRAGMENTDEBUG = 4;

  private static final int LAYOUT_FRAGMENTDEBUGFIRMWARE = 5;

  private static final int LAYOUT_FRAGMENTHOWTOUSEE4 = 6;

  private static final int LAYOUT_FRAGMENTHOWTOUSEEMB = 7;

  private static final int LAYOUT_FRAGMENTINFOHEARTRATE = 8;

  private static final int LAYOUT_FRAGMENTINFOTEMPERATURE = 9;

  private static final int LAYOUT_FRAGMENTINFOWEARINGTIME = 10;

  private static final int LAYOUT_FRAGMENTLOGINBARCODE = 11;

  private static final int LAYOUT_FRAGMENTLOGINMANUAL = 12;

  private static final int LAYOUT_FRAGMENTLOGINSELECT = 13;

  private static final int LAYOUT_FRAGMENTNOTIFICATIONSETTINGS = 14;

  private static final int LAYOUT_FRAGMENTONBOARDINGSTEP1 = 15;

  private static final int LAYOUT_FRAGMENTONBOARDINGSTEP2 = 16;

  private static final int LAYOUT_FRAGMENTONBOARDINGSTEP3 = 17;

  private static final int LAYOUT_FRAGMENTPAIRING = 18;

  private static final int LAYOUT_FRAGMENTREALTIME = 19;

  private static final int LAYOUT_FRAGMENTREGULATORY = 20;

  private static final int LAYOUT_FRAGMENTSETTINGS = 21;

  private static final int LAYOUT_FRAGMENTSPO2CALIBRATION = 22;

  private static final int LAYOUT_FRAGMENTSTATUS = 23;

  private static final int LAYOUT_FRAGMENTUSERMANUAL = 24;

  private static final int LAYOUT_ITEMAURAHISTORY = 25;

  private static final int LAYOUT_ITEMAURAHISTORYSEPARATOR = 26;

  private static final int LAYOUT_ITEMAURATODAY = 27;

  /**
   * Paired with the item_velmemex layout in both tables below.
   */
  private static final int LAYOUT_ITEMBIOMARKER = 28;

  private static final int LAYOUT_ITEMCARESTATUS = 29;

  private static final int LAYOUT_ITEMDEVICEDISCOVERED = 30;

  private static final int LAYOUT_ITEMSECTIONHEADER = 31;

  private static final int LAYOUT_ITEMTIMECOUNTER = 32;

  private static final int LAYOUT_ITEMWATCHDOG = 33;

  private static final int LAYOUT_ITEMWATCHDOGCONTAINER = 34;

  private static final int LAYOUT_PLACEHOLDERAURAHISTORY = 35;

  /**
   * Keyed by R.layout id; the capacity of 35 matches the number of entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(35);

  static {
    // Every layout here also needs a tag entry in InnerLayoutIdLookup and a case in getDataBinder,
    // or it resolves to null or throws.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_select_device, LAYOUT_DIALOGSELECTDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_aura_guide, LAYOUT_FRAGMENTAURAGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_aura_history, LAYOUT_FRAGMENTAURAHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_debug, LAYOUT_FRAGMENTDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_debug_firmware, LAYOUT_FRAGMENTDEBUGFIRMWARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_how_to_use_e4, LAYOUT_FRAGMENTHOWTOUSEE4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_how_to_use_emb, LAYOUT_FRAGMENTHOWTOUSEEMB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_info_heartrate, LAYOUT_FRAGMENTINFOHEARTRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_info_temperature, LAYOUT_FRAGMENTINFOTEMPERATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_info_wearing_time, LAYOUT_FRAGMENTINFOWEARINGTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_barcode, LAYOUT_FRAGMENTLOGINBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_manual, LAYOUT_FRAGMENTLOGINMANUAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_select, LAYOUT_FRAGMENTLOGINSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notification_settings, LAYOUT_FRAGMENTNOTIFICATIONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_step_1, LAYOUT_FRAGMENTONBOARDINGSTEP1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_step_2, LAYOUT_FRAGMENTONBOARDINGSTEP2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_step_3, LAYOUT_FRAGMENTONBOARDINGSTEP3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pairing, LAYOUT_FRAGMENTPAIRING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_realtime, LAYOUT_FRAGMENTREALTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_regulatory, LAYOUT_FRAGMENTREGULATORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_spo2_calibration, LAYOUT_FRAGMENTSPO2CALIBRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_status, LAYOUT_FRAGMENTSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_manual, LAYOUT_FRAGMENTUSERMANUAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_aura_history, LAYOUT_ITEMAURAHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_aura_history_separator, LAYOUT_ITEMAURAHISTORYSEPARATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_aura_today, LAYOUT_ITEMAURATODAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_velmemex, LAYOUT_ITEMBIOMARKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_care_status, LAYOUT_ITEMCARESTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device_discovered, LAYOUT_ITEMDEVICEDISCOVERED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_section_header, LAYOUT_ITEMSECTIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_time_counter, LAYOUT_ITEMTIMECOUNTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_watchdog, LAYOUT_ITEMWATCHDOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_watchdog_container, LAYOUT_ITEMWATCHDOGCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.placeholder_aura_history, LAYOUT_PLACEHOLDERAURAHISTORY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added. These cover bindings from the base adapters
    // library and from the com.obrorix.android module, which this mapper's table does not list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obrorix.android.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout id not in the table yields 0 and falls through to return null; for example,
    // R.layout.fragment_pairing yields 18.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view confirms which layout file it came from; a null tag is rejected
      // with RuntimeException before any case runs.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's _0 tag and returns a new binding; any other tag,
      // including a non-String object, throws IllegalArgumentException that quotes the received
      // tag.
      switch(localizedLayoutId) {
        // Number 1: a dialog_select_device root is wrapped in SelectDeviceDialogBindingImpl.
        case  LAYOUT_DIALOGSELECTDEVICE: {
          if ("layout/dialog_select_device_0".equals(tag)) {
            return new SelectDeviceDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select_device is invalid. Received: " + tag);
        }
        // Number 2: a fragment_aura_guide root is wrapped in AuraHelpBindingImpl.
        case  LAYOUT_FRAGMENTAURAGUIDE: {
          if ("layout/fragment_aura_guide_0".equals(tag)) {
            return new AuraHelpBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_aura_guide is invalid. Received: " + tag);
        }
        // Number 3: a fragment_aura_history root gets FragmentAuraHistoryBindingImpl.
        case  LAYOUT_FRAGMENTAURAHISTORY: {
          if ("layout/fragment_aura_history_0".equals(tag)) {
            return new FragmentAuraHistoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_aura_history is invalid. Received: " + tag);
        }
        // Number 4: a fragment_debug root is wrapped in ReportBindingImpl.
        case  LAYOUT_FRAGMENTDEBUG: {
          if ("layout/fragment_debug_0".equals(tag)) {
            return new ReportBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_debug is invalid. Received: " + tag);
        }
        // Number 5: a fragment_debug_firmware root is wrapped in SettingsBinding.
        case  LAYOUT_FRAGMENTDEBUGFIRMWARE: {
          if ("layout/fragment_debug_firmware_0".equals(tag)) {
            return new SettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_debug_firmware is invalid. Received: " + tag);
        }
        // Number 6: a fragment_how_to_use_e4 root gets HowToUseE4Binding.
        case  LAYOUT_FRAGMENTHOWTOUSEE4: {
          if ("layout/fragment_how_to_use_e4_0".equals(tag)) {
            return new HowToUseE4Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_how_to_use_e4 is invalid. Received: " + tag);
        }
        // Number 7: a fragment_how_to_use_emb root is wrapped in CareGuideItemBindingImpl.
        case  LAYOUT_FRAGMENTHOWTOUSEEMB: {
          if ("layout/fragment_how_to_use_emb_0".equals(tag)) {
            return new CareGuideItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_how_to_use_emb is invalid. Received: " + tag);
        }
        // Number 8: a fragment_info_heartrate root gets FragmentInfoHeartrateBindingImpl.
        case  LAYOUT_FRAGMENTINFOHEARTRATE: {
          if ("layout/fragment_info_heartrate_0".equals(tag)) {
            return new FragmentInfoHeartrateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info_heartrate is invalid. Received: " + tag);
        }
        // Number 9: a fragment_info_temperature root gets FragmentInfoTemperatureBindingImpl.
        case  LAYOUT_FRAGMENTINFOTEMPERATURE: {
          if ("layout/fragment_info_temperature_0".equals(tag)) {
            return new FragmentInfoTemperatureBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info_temperature is invalid. Received: " + tag);
        }
        // Number 10: a fragment_info_wearing_time root is wrapped in InfoWearingTimeBindingImpl.
        case  LAYOUT_FRAGMENTINFOWEARINGTIME: {
          if ("layout/fragment_info_wearing_time_0".equals(tag)) {
            return new InfoWearingTimeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info_wearing_time is invalid. Received: " + tag);
        }
        // Number 11: a fragment_login_barcode root is wrapped in ContentTopbarBinding.
        case  LAYOUT_FRAGMENTLOGINBARCODE: {
          if ("layout/fragment_login_barcode_0".equals(tag)) {
            return new ContentTopbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_barcode is invalid. Received: " + tag);
        }
        // Number 12: a fragment_login_manual root gets LoginManualBinding.
        case  LAYOUT_FRAGMENTLOGINMANUAL: {
          if ("layout/fragment_login_manual_0".equals(tag)) {
            return new LoginManualBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_manual is invalid. Received: " + tag);
        }
        // Number 13: a fragment_login_select root is wrapped in LoginOptionsBinding.
        case  LAYOUT_FRAGMENTLOGINSELECT: {
          if ("layout/fragment_login_select_0".equals(tag)) {
            return new LoginOptionsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_select is invalid. Received: " + tag);
        }
        // Number 14: a fragment_notification_settings root gets NotificationSettingsBindingImpl.
        case  LAYOUT_FRAGMENTNOTIFICATIONSETTINGS: {
          if ("layout/fragment_notification_settings_0".equals(tag)) {
            return new NotificationSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notification_settings is invalid. Received: " + tag);
        }
        // Number 15: a fragment_onboarding_step_1 root is wrapped in AuraGuideBindingImpl.
        case  LAYOUT_FRAGMENTONBOARDINGSTEP1: {
          if ("layout/fragment_onboarding_step_1_0".equals(tag)) {
            return new AuraGuideBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_step_1 is invalid. Received: " + tag);
        }
        // Number 16: a fragment_onboarding_step_2 root is wrapped in AuraGuideBindingLandImpl.
        case  LAYOUT_FRAGMENTONBOARDINGSTEP2: {
          if ("layout/fragment_onboarding_step_2_0".equals(tag)) {
            return new AuraGuideBindingLandImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_step_2 is invalid. Received: " + tag);
        }
        // Number 17: a fragment_onboarding_step_3 root is wrapped in OnboardingPageBindingImpl.
        case  LAYOUT_FRAGMENTONBOARDINGSTEP3: {
          if ("layout/fragment_onboarding_step_3_0".equals(tag)) {
            return new OnboardingPageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_step_3 is invalid. Received: " + tag);
        }
        // Number 18: a fragment_pairing root gets PairingBinding.
        case  LAYOUT_FRAGMENTPAIRING: {
          if ("layout/fragment_pairing_0".equals(tag)) {
            return new PairingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pairing is invalid. Received: " + tag);
        }
        // Number 19: a fragment_realtime root gets RealtimeBinding.
        case  LAYOUT_FRAGMENTREALTIME: {
          if ("layout/fragment_realtime_0".equals(tag)) {
            return new RealtimeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_realtime is invalid. Received: " + tag);
        }
        // Number 20: a fragment_regulatory root gets FragmentRegulatoryBindingImpl.
        case  LAYOUT_FRAGMENTREGULATORY: {
          if ("layout/fragment_regulatory_0".equals(tag)) {
            return new FragmentRegulatoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_regulatory is invalid. Received: " + tag);
        }
        // Number 21: a fragment_settings root gets FragmentSettingsBindingImpl, which per
        // InnerBrLookup takes its view model under variable id 3.
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        // Number 22: a fragment_spo2_calibration root gets FragmentSpo2CalibrationBindingImpl.
        case  LAYOUT_FRAGMENTSPO2CALIBRATION: {
          if ("layout/fragment_spo2_calibration_0".equals(tag)) {
            return new FragmentSpo2CalibrationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_spo2_calibration is invalid. Received: " + tag);
        }
        // Number 23: a fragment_status root is wrapped in StatusBindingImpl.
        case  LAYOUT_FRAGMENTSTATUS: {
          if ("layout/fragment_status_0".equals(tag)) {
            return new StatusBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_status is invalid. Received: " + tag);
        }
        // Number 24: a fragment_user_manual root is wrapped in PdfActivityBinding.
        case  LAYOUT_FRAGMENTUSERMANUAL: {
          if ("layout/fragment_user_manual_0".equals(tag)) {
            return new PdfActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_manual is invalid. Received: " + tag);
        }
        // Number 25: an item_aura_history root is wrapped in ItemTitledBinding.
        case  LAYOUT_ITEMAURAHISTORY: {
          if ("layout/item_aura_history_0".equals(tag)) {
            return new ItemTitledBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_aura_history is invalid. Received: " + tag);
        }
        // Number 26: an item_aura_history_separator root is wrapped in SeparatorBinding.
        case  LAYOUT_ITEMAURAHISTORYSEPARATOR: {
          if ("layout/item_aura_history_separator_0".equals(tag)) {
            return new SeparatorBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_aura_history_separator is invalid. Received: " + tag);
        }
        // Number 27: an item_aura_today root is wrapped in AuraInfoBindingImpl.
        case  LAYOUT_ITEMAURATODAY: {
          if ("layout/item_aura_today_0".equals(tag)) {
            return new AuraInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_aura_today is invalid. Received: " + tag);
        }
        // Number 28: an item_velmemex root is wrapped in MetricCardBindingImpl.
        case  LAYOUT_ITEMBIOMARKER: {
          if ("layout/item_velmemex_0".equals(tag)) {
            return new MetricCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_velmemex is invalid. Received: " + tag);
        }
        // Number 29: an item_care_status root is wrapped in SensorStatusBindingImpl.
        case  LAYOUT_ITEMCARESTATUS: {
          if ("layout/item_care_status_0".equals(tag)) {
            return new SensorStatusBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_care_status is invalid. Received: " + tag);
        }
        // Number 30: an item_device_discovered root is wrapped in DeviceIconBindingImpl.
        case  LAYOUT_ITEMDEVICEDISCOVERED: {
          if ("layout/item_device_discovered_0".equals(tag)) {
            return new DeviceIconBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_device_discovered is invalid. Received: " + tag);
        }
        // Number 31: an item_section_header root is wrapped in TextItemBinding.
        case  LAYOUT_ITEMSECTIONHEADER: {
          if ("layout/item_section_header_0".equals(tag)) {
            return new TextItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_section_header is invalid. Received: " + tag);
        }
        // Number 32: an item_time_counter root is wrapped in ItemTimerBinding.
        case  LAYOUT_ITEMTIMECOUNTER: {
          if ("layout/item_time_counter_0".equals(tag)) {
            return new ItemTimerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_time_counter is invalid. Received: " + tag);
        }
        // Number 33: an item_watchdog root is wrapped in StatusCardBindingImpl.
        case  LAYOUT_ITEMWATCHDOG: {
          if ("layout/item_watchdog_0".equals(tag)) {
            return new StatusCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_watchdog is invalid. Received: " + tag);
        }
        // Number 34: an item_watchdog_container root is wrapped in SplashStatusBindingImpl.
        case  LAYOUT_ITEMWATCHDOGCONTAINER: {
          if ("layout/item_watchdog_container_0".equals(tag)) {
            return new SplashStatusBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_watchdog_container is invalid. Received: " + tag);
        }
        // Number 35, the last: a placeholder_aura_history root is wrapped in
        // IndicatorItemBindingImpl.
        case  LAYOUT_PLACEHOLDERAURAHISTORY: {
          if ("layout/placeholder_aura_history_0".equals(tag)) {
            return new IndicatorItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for placeholder_aura_history is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the table; every number from 1 to 35 has a case
    // that returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // No layout has a case for several root views. A null or empty array returns null, a known
    // layout whose first view has no tag throws, and every other path returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // For example, layout/fragment_status_0 gives R.layout.fragment_status; a null or unknown tag
    // gives 0, which matches the missing-key value used in getDataBinder.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 to 3.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    // Variable ids as the binding classes use them; FragmentSettingsBindingImpl takes its view model under 3.
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Ids 2 and 3 both convert back to the name viewModel.
      sKeys.put(0, "_all");
      sKeys.put(1, "device");
      sKeys.put(2, "viewModel");
      sKeys.put(3, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 35 matches its entries. Each key is the exact tag string that getDataBinder
     * compares against, so this table and the switch must be edited together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(35);

    static {
      sKeys.put("layout/dialog_select_device_0", R.layout.dialog_select_device);
      sKeys.put("layout/fragment_aura_guide_0", R.layout.fragment_aura_guide);
      sKeys.put("layout/fragment_aura_history_0", R.layout.fragment_aura_history);
      sKeys.put("layout/fragment_debug_0", R.layout.fragment_debug);
      sKeys.put("layout/fragment_debug_firmware_0", R.layout.fragment_debug_firmware);
      sKeys.put("layout/fragment_how_to_use_e4_0", R.layout.fragment_how_to_use_e4);
      sKeys.put("layout/fragment_how_to_use_emb_0", R.layout.fragment_how_to_use_emb);
      sKeys.put("layout/fragment_info_heartrate_0", R.layout.fragment_info_heartrate);
      sKeys.put("layout/fragment_info_temperature_0", R.layout.fragment_info_temperature);
      sKeys.put("layout/fragment_info_wearing_time_0", R.layout.fragment_info_wearing_time);
      sKeys.put("layout/fragment_login_barcode_0", R.layout.fragment_login_barcode);
      sKeys.put("layout/fragment_login_manual_0", R.layout.fragment_login_manual);
      sKeys.put("layout/fragment_login_select_0", R.layout.fragment_login_select);
      sKeys.put("layout/fragment_notification_settings_0", R.layout.fragment_notification_settings);
      sKeys.put("layout/fragment_onboarding_step_1_0", R.layout.fragment_onboarding_step_1);
      sKeys.put("layout/fragment_onboarding_step_2_0", R.layout.fragment_onboarding_step_2);
      sKeys.put("layout/fragment_onboarding_step_3_0", R.layout.fragment_onboarding_step_3);
      sKeys.put("layout/fragment_pairing_0", R.layout.fragment_pairing);
      sKeys.put("layout/fragment_realtime_0", R.layout.fragment_realtime);
      sKeys.put("layout/fragment_regulatory_0", R.layout.fragment_regulatory);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_spo2_calibration_0", R.layout.fragment_spo2_calibration);
      sKeys.put("layout/fragment_status_0", R.layout.fragment_status);
      sKeys.put("layout/fragment_user_manual_0", R.layout.fragment_user_manual);
      sKeys.put("layout/item_aura_history_0", R.layout.item_aura_history);
      sKeys.put("layout/item_aura_history_separator_0", R.layout.item_aura_history_separator);
      sKeys.put("layout/item_aura_today_0", R.layout.item_aura_today);
      sKeys.put("layout/item_velmemex_0", R.layout.item_velmemex);
      sKeys.put("layout/item_care_status_0", R.layout.item_care_status);
      sKeys.put("layout/item_device_discovered_0", R.layout.item_device_discovered);
      sKeys.put("layout/item_section_header_0", R.layout.item_section_header);
      sKeys.put("layout/item_time_counter_0", R.layout.item_time_counter);
      sKeys.put("layout/item_watchdog_0", R.layout.item_watchdog);
      sKeys.put("layout/item_watchdog_container_0", R.layout.item_watchdog_container);
      sKeys.put("layout/placeholder_aura_history_0", R.layout.placeholder_aura_history);
    }
  }
}
