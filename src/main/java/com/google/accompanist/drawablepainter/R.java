package com.google.accompanist.drawablepainter;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int vector_tint_color=2131100602;

        public static int vector_tint_theme_color=2131100603;
    }

    public static final class id {
        private id() {}

        public static int accessibility_custom_action_0=2131361820;

        public static int accessibility_custom_action_1=2131361821;

        public static int accessibility_custom_action_10=2131361822;

        public static int accessibility_custom_action_11=2131361823;

        public static int accessibility_custom_action_12=2131361824;

        public static int accessibility_custom_action_13=2131361825;

        public static int accessibility_custom_action_14=2131361826;

        public static int accessibility_custom_action_15=2131361827;

        public static int accessibility_custom_action_16=2131361828;

        public static int accessibility_custom_action_17=2131361829;

        public static int accessibility_custom_action_18=2131361830;

        public static int accessibility_custom_action_19=2131361831;

        public static int accessibility_custom_action_2=2131361832;

        public static int accessibility_custom_action_20=2131361833;

        public static int accessibility_custom_action_21=2131361834;

        public static int accessibility_custom_action_22=2131361835;

        public static int accessibility_custom_action_23=2131361836;

        public static int accessibility_custom_action_24=2131361837;

        public static int accessibility_custom_action_25=2131361838;

        public static int accessibility_custom_action_26=2131361839;

        public static int accessibility_custom_action_27=2131361840;

        public static int accessibility_custom_action_28=2131361841;

        public static int accessibility_custom_action_29=2131361842;

        public static int accessibility_custom_action_3=2131361843;

        public static int accessibility_custom_action_30=2131361844;

        public static int accessibility_custom_action_31=2131361845;

        public static int accessibility_custom_action_4=2131361846;

        public static int accessibility_custom_action_5=2131361847;

        public static int accessibility_custom_action_6=2131361848;

        public static int accessibility_custom_action_7=2131361849;

        public static int accessibility_custom_action_8=2131361850;

        public static int accessibility_custom_action_9=2131361851;

        public static int androidx_compose_ui_view_composition_context=2131361938;

        public static int compose_view_saveable_id_tag=2131362096;

        public static int consume_window_insets_tag=2131362101;

        public static int hide_in_inspector_tag=2131362284;

        public static int inspection_slot_table_set=2131362417;

        public static int wrapped_composition_tag=2131363143;
    }

    public static final class string {
        private string() {}

        public static int close_drawer=2131951783;

        public static int close_sheet=2131951784;

        public static int default_error_message=2131951835;

        public static int default_popup_window_title=2131951836;

        public static int dropdown_menu=2131951839;

        public static int in_progress=2131951966;

        public static int indeterminate=2131951967;

        public static int navigation_menu=2131952112;

        public static int not_selected=2131952113;

        public static int off=2131952120;

        public static int on=2131952130;

        public static int range_end=2131952150;

        public static int range_start=2131952151;

        public static int selected=2131952165;

        public static int tab=2131952172;

        public static int template_percent=2131952173;
    }

    public static final class style {
        private style() {}

        public static int DialogWindowTheme=2132017482;
    }
}
