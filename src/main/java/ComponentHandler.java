import java.awt.Component;

/**
 * Sound mixer that forwards every callback to one AudioOutput slot chosen by index. output is
 * static, so all instances share it.
 */
public class ComponentHandler extends SoundMixer {

   /**
    * The audio output wrapped by this <code>ComponentHandler</code>.
    */
   static AudioOutput output;

   /**
    * The source handler's index.
    */
   int index;

   /**
    * Mutes the underlying source buffer.
    */
   @Override
   void onError() {
      // Mute, volume and mix calls all address slot index on the shared output.
      output.setMute(this.index, (byte)75);
   }

   /**
    * Restores volume when the source is started.
    */
   @Override
   void onStart() {
      output.setVolume(this.index, 506748814);
   }

   /**
    * Reconfigures the output to render through the new component.
    *
    * @param component the target component
    * @throws Exception if the audio output changes component
    */
   @Override
   void setComponent(Component component) throws Exception {
      // setComponent, onAttach, onDetach and onDisplay all make this same startRender call with
      // the scaled timeScale and HuffmanCodec.enabled.
      output.startRender(component, timeScale * 1680019445, HuffmanCodec.enabled, -2014385585);
   }

   /**
    * Returns the remaining output capacity.
    *
    * @return the output capacity
    */
   @Override
   int getCapacity() {
      return output.readStatus(this.index, (byte)-35);
   }

   /**
    * Mixes a played block into the shared sound buffer.
    */
   @Override
   void onTick() {
      output.mixInto(this.index, buffer, 459575788);
   }

   /**
    * Restores volume after the source output is cleared.
    */
   @Override
   void clearBuffer() {
      output.setVolume(this.index, 506748814);
   }

   /**
    * Plays a queued block through the audio output.
    *
    * @param bitDepth the source's bit depth
    * @throws Exception if the audio output rejects the block
    */
   @Override
   void pollBuffer(int bitDepth) throws Exception {
      // Values above 32768 are rejected before reaching the output.
      if (bitDepth > 32768) {
         throw new IllegalArgumentException();
      } else {
         output.playBlock(this.index, bitDepth, -812083034);
      }
   }

   /**
    * Reconfigures the active output for the supplied component.
    *
    * @param component the target component
    * @throws Exception if the audio output changes component
    */
   @Override
   void onAttach(Component component) throws Exception {
      output.startRender(component, timeScale * 1680019445, HuffmanCodec.enabled, -2145317176);
   }

   /**
    * Reconfigures the active output for the supplied component.
    *
    * @param component the target component
    * @throws Exception if the audio output changes component
    */
   @Override
   void onDetach(Component component) throws Exception {
      output.startRender(component, timeScale * 1680019445, HuffmanCodec.enabled, -2060569126);
   }

   /**
    * Marks the underlying source buffer as muted.
    */
   @Override
   void flushPending() {
      output.setMute(this.index, (byte)34);
   }

   /**
    * Allocates the output block for the sound buffer.
    *
    * @param bitDepth the sound buffer's bit depth
    * @throws Exception if the audio output rejects the block
    */
   @Override
   void onPrepare(int bitDepth) throws Exception {
      // This bound is much higher than the 32768 in pollBuffer, though both forward to playBlock.
      if (bitDepth > 588518000) {
         throw new IllegalArgumentException();
      } else {
         output.playBlock(this.index, bitDepth, -1584844584);
      }
   }

   /**
    * Returns the remaining output capacity.
    *
    * @return the output capacity
    */
   @Override
   int getLimit() {
      return output.readStatus(this.index, (byte)-35);
   }

   /**
    * Returns the number of outstanding blocks.
    *
    * @return the output's block count
    */
   @Override
   int getLength() {
      // getCapacity and getLimit share one status selector, getAvailable and getTotal share
      // another, and getLength uses a third.
      return output.readStatus(this.index, (byte)-83);
   }

   /**
    * Returns the number of available output blocks.
    *
    * @return the available output blocks
    */
   @Override
   int getAvailable() {
      return output.readStatus(this.index, (byte)-105);
   }

   /**
    * Returns the total number of output blocks.
    *
    * @return the output's block count
    */
   @Override
   int getTotal() {
      return output.readStatus(this.index, (byte)-105);
   }

   /**
    * Mixes the shared sound buffer when closing a looping source.
    */
   @Override
   void onClose() {
      output.mixInto(this.index, buffer, -752001511);
   }

   /**
    * Mixes the shared sound buffer when releasing a looping source.
    */
   @Override
   void onRelease() {
      output.mixInto(this.index, buffer, -1186016983);
   }

   /**
    * Restores source-handler state after reset.
    */
   @Override
   void onReset() {
      output.setVolume(this.index, 506748814);
   }

   /**
    * Creates a component-backed source handler at the supplied audio-output index.
    *
    * @param loader the loader supplying the audio output
    * @param index the source handler index
    */
   ComponentHandler(AsyncLoader loader, int index) {
      // Each construction overwrites the static output, so every existing handler then uses the
      // output from the most recent loader.
      output = loader.getLoader(-1507378606);
      this.index = index;
   }

   /**
    * Restores volume when the handler is opened.
    */
   void onOpen() {
      output.setVolume(this.index, 506748814);
   }

   /**
    * Mutes the underlying source buffer.
    */
   @Override
   void onFlush() {
      output.setMute(this.index, (byte)47);
   }

   /**
    * Mutes the underlying source buffer after rendering finishes.
    */
   @Override
   void onFinish() {
      output.setMute(this.index, (byte)43);
   }

   /**
    * Reconfigures the active output for the supplied component.
    *
    * @param component the target component
    * @throws Exception if the audio output changes component
    */
   @Override
   void onDisplay(Component component) throws Exception {
      output.startRender(component, timeScale * 1680019445, HuffmanCodec.enabled, -1936648649);
   }
}
