package ru.fenbevex.limem_free;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bkg_dis=0x7f020000;
        public static final int bkg_low=0x7f020001;
        public static final int bkg_middle=0x7f020002;
        public static final int bkg_ok=0x7f020003;
        public static final int empty=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int low=0x7f020006;
        public static final int middle=0x7f020007;
    }
    public static final class id {
        public static final int bat=0x7f070003;
        public static final int batt=0x7f070004;
        public static final int batv=0x7f070005;
        public static final int button=0x7f070000;
        public static final int cpu=0x7f070001;
        public static final int ram=0x7f070002;
        public static final int swap=0x7f070006;
        public static final int units=0x7f070008;
        public static final int up=0x7f070007;
        public static final int widget=0x7f07000b;
        public static final int widget2=0x7f07000c;
        public static final int indicators=0x7f07000d;
        public static final int cpu_layout=0x7f07000e;
        public static final int cpu_low=0x7f07000f;
        public static final int cpu_middle=0x7f070010;
        public static final int cpu_desc=0x7f070011;
        public static final int cpu_unit=0x7f070012;
        public static final int ram_layout=0x7f070013;
        public static final int ram_low=0x7f070014;
        public static final int ram_middle=0x7f070015;
        public static final int ram_desc=0x7f070016;
        public static final int ram_unit=0x7f070017;
        public static final int bat_layout=0x7f070018;
        public static final int bat_low=0x7f070019;
        public static final int bat_middle=0x7f07001a;
        public static final int bat_desc=0x7f07001b;
        public static final int bat_unit=0x7f07001c;
        public static final int batt_layout=0x7f07001d;
        public static final int batt_low=0x7f07001e;
        public static final int batt_middle=0x7f07001f;
        public static final int batt_desc=0x7f070020;
        public static final int batt_unit=0x7f070021;
        public static final int batv_layout=0x7f070022;
        public static final int batv_low=0x7f070023;
        public static final int batv_middle=0x7f070024;
        public static final int batv_desc=0x7f070025;
        public static final int batv_unit=0x7f070026;
        public static final int swap_layout=0x7f070027;
        public static final int swap_desc=0x7f070028;
        public static final int swap_unit=0x7f070029;
        public static final int up_layout=0x7f07002a;
        public static final int up_desc=0x7f07002b;
        public static final int load=0x7f07002c;
        public static final int load_text=0x7f07002d;
        public static final int desc=0x7f07000a;
        public static final int max=0x7f070009;
    }
    public static final class layout {
        public static final int configure=0x7f030000;
        public static final int dis=0x7f030001;
        public static final int low=0x7f030002;
        public static final int middle=0x7f030003;
        public static final int ok=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int Save=0x7f050001;
        public static final int CPU=0x7f050002;
        public static final int RAM=0x7f050003;
        public static final int Battery=0x7f050004;
        public static final int Temperature=0x7f050005;
        public static final int Voltage=0x7f050006;
        public static final int Swap=0x7f050007;
        public static final int Uptime=0x7f050008;
        public static final int Units=0x7f050009;
        public static final int Max=0x7f05000a;
        public static final int Desc=0x7f05000b;
        public static final int CPU_w=0x7f05000c;
        public static final int RAM_w=0x7f05000d;
        public static final int Battery_w=0x7f05000e;
        public static final int Temperature_w=0x7f05000f;
        public static final int Voltage_w=0x7f050010;
        public static final int Swap_w=0x7f050011;
        public static final int Uptime_w=0x7f050012;
        public static final int CPU_ws=0x7f050013;
        public static final int RAM_ws=0x7f050014;
        public static final int Battery_ws=0x7f050015;
        public static final int Temperature_ws=0x7f050016;
        public static final int Voltage_ws=0x7f050017;
        public static final int Swap_ws=0x7f050018;
        public static final int Uptime_ws=0x7f050019;
        public static final int Voltage_u=0x7f05001a;
        public static final int Memory_u=0x7f05001b;
    }
    public static final class style {
        public static final int WidgetText=0x7f060000;
        public static final int WidgetTextOk=0x7f060001;
        public static final int WidgetTextLow=0x7f060003;
        public static final int WidgetTextMiddle=0x7f060002;
        public static final int WidgetTextOkTitle=0x7f060004;
        public static final int WidgetTextOkValue=0x7f060005;
        public static final int WidgetTextOkUnit=0x7f060006;
        public static final int WidgetTextMiddleTitle=0x7f060007;
        public static final int WidgetTextMiddleValue=0x7f060008;
        public static final int WidgetTextMiddleUnit=0x7f060009;
        public static final int WidgetTextLowTitle=0x7f06000a;
        public static final int WidgetTextLowValue=0x7f06000b;
        public static final int WidgetTextLowUnit=0x7f06000c;
        public static final int WidgetLine=0x7f06000d;
        public static final int FullHeightDialog=0x7f06000e;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
        public static final int widget_provider_big=0x7f040001;
        public static final int widget_provider_long=0x7f040002;
        public static final int widget_provider_small=0x7f040003;
    }
}
