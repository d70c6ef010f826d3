package RenvaLin;

/**
 * The pipe that XML processors hand their output to: setInputAt(index, text) passes the output of
 * processor index on (to the next processor, or to the pipe's output after the last one) and
 * resetProcessor(index) tells that processor index has finished its document.
 */
interface PipeCallback {
    void reset();

    void setInputAt(int index, String value);

    void resetProcessor(int index);
}
