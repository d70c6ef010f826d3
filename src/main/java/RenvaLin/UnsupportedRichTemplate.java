/*
 * Rejects rich template use: the constructor always throws ProviderException, so no instance can
 * be created, and each method throws the same error except getTemplate, which returns null.
 */
package RenvaLin;

import java.io.InputStream;

class UnsupportedRichTemplate implements CompiledScript
{
    public UnsupportedRichTemplate(final String uri, final String cacheFile) throws ProviderException {
        // Callers reaching this type must handle the exception, since no usable object is
        // returned.
        throw new ProviderException("rsb:rich_template", "Not supported in this edition.");
    }
    
    @Override
    public ScriptTemplate getTemplate() {
        return null;
    }
    
    @Override
    public void setTemplate(final RenderContext context) throws ProviderException {
        throw new ProviderException("rsb:rich_template", "Not supported in this edition.");
    }
    
    public void clear() throws ProviderException {
        throw new ProviderException("rsb:rich_template", "Not supported in this edition.");
    }
    
    public void load(final InputStream in) throws ProviderException {
        throw new ProviderException("rsb:rich_template", "Not supported in this edition.");
    }
}
