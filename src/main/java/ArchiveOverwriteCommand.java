final class ArchiveOverwriteCommand implements MenuCommand {

    private MenuScreen screen;

    ArchiveOverwriteCommand(MenuScreen menuScreen) {
        screen = menuScreen;
    }

    public final String getPromptText() {
        return "继续操作将删除已有存档";
    }

    public final void onChoice(int verb, boolean option) {
        if (option) {
            switch (verb) {
            case -7:
                screen.navigate(3);
                break;
            case -6:
                RecordStoreUtil.deleteStore();
                MenuScreen.game.reset();
                screen.navigate(112);
                MenuScreen.game.stage = 18;
                MenuScreen.switchTo(screen, 18);
                break;
            default:
                break;
            }
        }
    }

    public final String getNegativeLabel() {
        return "否";
    }

    public final String getPositiveLabel() {
        return "是";
    }

}
