package add.friend;

/**
 * Page 1 of the collected emotions panel.
 */
public class Face01 extends FacePage {

    public interface EmojiSelectListener {
        void onCollectedEmotionSelected(String filePath);
    }

    public Face01() {
        super(0);
    }

    @Override
    void select(String path) {
        if (getActivity() instanceof EmojiSelectListener) {
            ((EmojiSelectListener) getActivity()).onCollectedEmotionSelected(path);
        }
    }
}
