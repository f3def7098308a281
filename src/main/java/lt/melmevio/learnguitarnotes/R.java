package lt.melmevio.learnguitarnotes;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f040000;
        public static final int ga_reportUncaughtExceptions=0x7f040001;
    }
    public static final class dimen {
        public static final int arrowHeight=0x7f050000;
        public static final int arrowWidth=0x7f050001;
    }
    public static final class drawable {
        public static final int b_email=0x7f020000;
        public static final int b_more=0x7f020001;
        public static final int b_next=0x7f020002;
        public static final int b_options=0x7f020003;
        public static final int b_previous=0x7f020004;
        public static final int b_show_notes=0x7f020005;
        public static final int b_show_notes_enabled=0x7f020006;
        public static final int b_skip=0x7f020007;
        public static final int b_stats=0x7f020008;
        public static final int b_stats_enabled=0x7f020009;
        public static final int b_twitter=0x7f02000a;
        public static final int icon_arrow_down=0x7f02000b;
        public static final int icon_arrow_up=0x7f02000c;
        public static final int icon_bass=0x7f02000d;
        public static final int icon_email=0x7f02000e;
        public static final int icon_email_down=0x7f02000f;
        public static final int icon_guitar=0x7f020010;
        public static final int icon_mask=0x7f020011;
        public static final int icon_more=0x7f020012;
        public static final int icon_more_down=0x7f020013;
        public static final int icon_next=0x7f020014;
        public static final int icon_next_down=0x7f020015;
        public static final int icon_options=0x7f020016;
        public static final int icon_options_down=0x7f020017;
        public static final int icon_previous=0x7f020018;
        public static final int icon_previous_down=0x7f020019;
        public static final int icon_show_notes_disabled=0x7f02001a;
        public static final int icon_show_notes_down=0x7f02001b;
        public static final int icon_show_notes_enabled=0x7f02001c;
        public static final int icon_skip=0x7f02001d;
        public static final int icon_skip_down=0x7f02001e;
        public static final int icon_stats_disabled=0x7f02001f;
        public static final int icon_stats_down=0x7f020020;
        public static final int icon_stats_enabled=0x7f020021;
        public static final int icon_twitter=0x7f020022;
        public static final int icon_twitter_down=0x7f020023;
        public static final int inactive_bg=0x7f020024;
        public static final int logo=0x7f020025;
        public static final int popup_bg=0x7f020026;
        public static final int popup_bg_enabled=0x7f020027;
    }
    public static final class id {
        public static final int b_email=0x7f070000;
        public static final int b_twitter=0x7f070001;
        public static final int bAbout=0x7f070023;
        public static final int bGameOptions=0x7f070017;
        public static final int bHelpFretboard=0x7f070025;
        public static final int bHelpUi=0x7f070024;
        public static final int bMore=0x7f07001a;
        public static final int bModeFind=0x7f070010;
        public static final int bModeFindAll=0x7f070011;
        public static final int bModeGuess=0x7f07000f;
        public static final int bModeShuffle=0x7f07000e;
        public static final int bShowNotes=0x7f070018;
        public static final int bSkip=0x7f07001b;
        public static final int bStatistics=0x7f07002d;
        public static final int bTrainA=0x7f070002;
        public static final int bTrainAs=0x7f070003;
        public static final int bTrainB=0x7f070004;
        public static final int bTrainC=0x7f070005;
        public static final int bTrainCs=0x7f070006;
        public static final int bTrainD=0x7f070007;
        public static final int bTrainDs=0x7f070008;
        public static final int bTrainE=0x7f070009;
        public static final int bTrainF=0x7f07000a;
        public static final int bTrainFs=0x7f07000b;
        public static final int bTrainG=0x7f07000c;
        public static final int bTrainGs=0x7f07000d;
        public static final int bTutorialNext=0x7f070020;
        public static final int bTutorialPrevious=0x7f07001f;
        public static final int fretboard=0x7f070015;
        public static final int helpArrow=0x7f070013;
        public static final int keyboard=0x7f070022;
        public static final int layoutStatus=0x7f070016;
        public static final int layoutTutorial=0x7f07001e;
        public static final int mainLayout=0x7f070014;
        public static final int text=0x7f070012;
        public static final int tvStatFindAllPercent=0x7f07002b;
        public static final int tvStatFindAllTime=0x7f07002c;
        public static final int tvStatFindPercent=0x7f070029;
        public static final int tvStatFindTime=0x7f07002a;
        public static final int tvStatGuessPercent=0x7f070027;
        public static final int tvStatGuessTime=0x7f070028;
        public static final int tvStatsTuning=0x7f070026;
        public static final int tvStatus=0x7f07001d;
        public static final int tvTutorial=0x7f070021;
        public static final int vScore=0x7f070019;
        public static final int vTimer=0x7f07001c;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int game_options_dropdown=0x7f030001;
        public static final int help_popup_down=0x7f030002;
        public static final int help_popup_up=0x7f030003;
        public static final int main=0x7f030004;
        public static final int more_dropdown=0x7f030005;
        public static final int statistics_dropdown=0x7f030006;
    }
    public static final class string {
        public static final int about_email=0x7f060000;
        public static final int about_feel_free_to_contact=0x7f060001;
        public static final int about_find_all_frets=0x7f060002;
        public static final int about_find_the_note=0x7f060003;
        public static final int about_guess_the_note=0x7f060004;
        public static final int about_made_by=0x7f060005;
        public static final int about_name=0x7f060006;
        public static final int about_twitter=0x7f060007;
        public static final int app_name=0x7f060008;
        public static final int find_all_frets=0x7f060009;
        public static final int find_the_note=0x7f06000a;
        public static final int ga_trackingId=0x7f06000b;
        public static final int guess_the_note=0x7f06000c;
        public static final int imgcontent_logo=0x7f06000d;
    }
}
