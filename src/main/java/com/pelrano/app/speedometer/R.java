package com.pelrano.app.speedometer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_menu_help=0x7f020002;
        public static final int ic_menu_resetodometer=0x7f020003;
        public static final int ic_menu_settings=0x7f020004;
    }
    public static final class layout {
        public static final int digital_disp=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int GPSHead1=0x7f050001;
        public static final int GPSHead2=0x7f050002;
        public static final int app_name=0x7f050000;
    }
    public static final class anim {
        public static final int slide_left_in=0x7f040000;
        public static final int slide_left_out=0x7f040001;
        public static final int slide_right_in=0x7f040002;
        public static final int slide_right_out=0x7f040003;
    }
    public static final class id {
        public static final int help=0x7f070011;
        public static final int name=0x7f070002;
        public static final int relLayout=0x7f070000;
        public static final int resetData=0x7f07000a;
        public static final int resetGraph=0x7f07000d;
        public static final int resetMaxMean=0x7f07000c;
        public static final int resetOdometer=0x7f07000b;
        public static final int settings=0x7f07000e;
        public static final int settingsGraph=0x7f070010;
        public static final int settingsUnits=0x7f07000f;
        public static final int speedDigitDisp=0x7f070005;
        public static final int speedGaugeDisp=0x7f070007;
        public static final int speedGraphDisp=0x7f070009;
        public static final int swipeTray=0x7f070006;
        public static final int textInfo=0x7f070004;
        public static final int textInfo3=0x7f070008;
        public static final int units=0x7f070003;
        public static final int value=0x7f070001;
    }
}
