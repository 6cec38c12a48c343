package com.unity3d.player;

final class UnityPlayerInputTask extends UnityPlayer.c
{
  final boolean clearInput;
  final String inputText;
  final int softInputState;
  final UnityPlayer unityPlayer;

  UnityPlayerInputTask(UnityPlayer unityPlayer, boolean clearInput, String inputText, int softInputState)
  {
    // Inner-class constructor of UnityPlayer.c, so the enclosing UnityPlayer instance must be
    // given explicitly.
    unityPlayer.super((byte)0);
    this.unityPlayer = unityPlayer;
    this.clearInput = clearInput;
    this.inputText = inputText;
    this.softInputState = softInputState;
  }

  // Either clears the input or passes the new text on, then reports a closed soft keyboard.
  public final void a()
  {
    // A set clearInput wins, so inputText is then ignored; a null inputText with no clear sends
    // nothing.
    if (this.clearInput)
      UnityPlayer.access$15500(this.unityPlayer);
    else if (this.inputText != null)
      this.unityPlayer.nativeSetInputString(this.inputText);
    // Only state 1 reports the keyboard closed; other values leave it untouched.
    if (this.softInputState == 1)
      this.unityPlayer.nativeSoftInputClosed();
  }
}
