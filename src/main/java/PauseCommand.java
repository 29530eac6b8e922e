/**
 * Pause dialog with a single option: pressing key code -7 resumes music and restores the screen's
 * return state. A null positive label leaves the other choice empty.
 */
final class PauseCommand implements MenuCommand {

    private EffectLayer screen;

    PauseCommand(EffectLayer page) {
        screen = page;
    }

    public final String getPromptText() {
        return "暂停";
    }

    public final void onChoice(int keyCode, boolean pressed) {
        if (pressed && keyCode == -7) {
            MusicPlayer.resume();
            EffectLayer.setLayerState(screen, EffectLayer.getReturnState(screen));
        }
    }

    public final String getNegativeLabel() {
        return "返回游戏";
    }

    public final String getPositiveLabel() {
        return null;
    }
}
