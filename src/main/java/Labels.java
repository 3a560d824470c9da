public final class Labels {
    // 0 restart, 1 options, 2 show picture, 3 quit, 4 continue; the last item also ends the picture list
    static String[] pauseMenu() {
        return new String[]{"Restart", "Options", "Show picture", "Quit", "Continue"};
    }

    static String[] optionsMenu() {
        return new String[]{"Picture", "Difficulty", "Animation", "Back"};
    }

    static String[] difficultyOptions() {
        return new String[]{"Easy", "Medium", "Hard", "Challenge"};
    }

    static String[] animationOptions() {
        return new String[]{"On", "Off"};
    }

    static String[] timeUnits() {
        return new String[]{"hours", "minutes", "seconds"};
    }
}
