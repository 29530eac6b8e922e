final class PauseCommand implements MenuCommand {

    private MenuScreen screen;

    PauseCommand(MenuScreen page) {
        screen = page;
    }

    public final String getPromptText() {
        return "暂停";
    }

    public final void onChoice(int verb, boolean option) {
        if (option && verb == -7) {
            MusicPlayer.resume();
            MenuScreen.restore(screen, MenuScreen.saved(screen));
        }
    }

    public final String getNegativeLabel() {
        return "返回游戏";
    }

    public final String getPositiveLabel() {
        return null;
    }
}
