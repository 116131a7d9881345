/*
 * Holds a readme's text, which is loaded on demand. format reads the file given to setLocalFile as
 * UTF-8 and drops malformed byte sequences. It stores each line followed by the platform line
 * separator. getText returns null until format has run.
 */
package com.zallador.installer.fixes.readme;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

public class FormattedReadmeImpl implements IFormattedReadme
{
    private String text;
    private File localFile;

    @Override
    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    public File getLocalFile()
    {
        return localFile;
    }

    public void setLocalFile( File localFile )
    {
        this.localFile = localFile;
    }

    public void format() throws IOException
    {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        // Malformed UTF-8 input is skipped rather than raising an exception, so a badly encoded
        // readme still loads.
        decoder.onMalformedInput( CodingErrorAction.IGNORE );
        try (FileChannel channel = FileChannel.open( localFile.toPath() ); Reader reader = Channels.newReader( channel, decoder, -1 ); BufferedReader bufferedReader = new BufferedReader( reader ))
        {
            try (Stream< String > lines = bufferedReader.lines())
            {
                // Every line gains a trailing separator, e.g. lines "a" and "b" give "a\nb\n" on
                // Unix; an empty file gives "".
                text = lines.reduce( "",
                    ( allString, currentLine ) -> ( allString + currentLine + System.lineSeparator() ) );
            }
        }
    }

}
