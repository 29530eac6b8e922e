final class ExitCommand implements MenuCommand {

    private MenuScreen screen;

    ExitCommand(MenuScreen page) {
        screen = page;
    }

    public final String getPromptText() {
        return "是否确定退出?";
    }

    public final void onChoice(int verb, boolean option) {
        if (option) {
            switch (verb) {
            case -7:
                screen.navigate(4);
                break;
            case -6:
                screen.navigate(3);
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
