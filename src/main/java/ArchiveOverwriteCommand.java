/**
 * Confirmation command for starting over: on a key press, code -7 puts the screen back in state 3.
 * Code -6 deletes the record store, resets the shared config, switches the screen to state 112 and
 * sets stage 18 on both the config and the screen's pending stage. Key releases and other key
 * codes do nothing.
 */
final class ArchiveOverwriteCommand implements MenuCommand {

    private EffectLayer screen;

    ArchiveOverwriteCommand(EffectLayer menuScreen) {
        screen = menuScreen;
    }

    public final String getPromptText() {
        return "继续操作将删除已有存档";
    }

    public final void onChoice(int keyCode, boolean pressed) {
        if (pressed) {
            switch (keyCode) {
            case -7:
                screen.setState(3);
                break;
            case -6:
                RecordStoreUtil.deleteStore();
                EffectLayer.config.reset();
                screen.setState(112);
                EffectLayer.config.stage = 18;
                EffectLayer.resetPendingStage(screen, 18);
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
