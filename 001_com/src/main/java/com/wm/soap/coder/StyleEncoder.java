package com.wm.soap.coder;

import java.io.Writer;

/**
 * StyleEncoder is the base of the encoders that write values in the form
 * an encoding style prescribes, to a writer, keeping their state in a Context.
 */
public abstract class StyleEncoder
{
  protected Writer _writer;
  protected Context _context;

  protected StyleEncoder(Writer writerX, Context contextX)
  {
    _writer = writerX;
    _context = contextX;
  }
}
