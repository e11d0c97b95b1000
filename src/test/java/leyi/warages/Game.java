package leyi.warages;

// A game activity in the app's own package.
public class Game extends com.unity3d.player.UnityPlayerNativeActivity {
}
