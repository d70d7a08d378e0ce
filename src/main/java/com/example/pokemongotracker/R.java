package com.example.pokemongotracker;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131230723;
    }

    public static final class style {
        private style() {}
        public static int Theme_PokemonGoTracker = 2131296265;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968585;
        public static int ic_launcher_foreground = 2130968586;
        public static int app_logo = 2130968578;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131427328;
        public static int data_extraction_rules = 2131427329;
    }
}
